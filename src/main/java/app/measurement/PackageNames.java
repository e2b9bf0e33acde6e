package app.measurement;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.R$string;

// Resolves the application package name used by the measurement library.
public final class PackageNames {
    // Attempts to resolve the host package from string resources, falling back to getPackageName.
    public static String resolvePackageName(Context context) {
        try {
            return context.getResources()
                    .getResourcePackageName(R$string.common_google_play_services_unknown_issue);
        } catch (Resources.NotFoundException e) {
            return context.getPackageName();
        }
    }
}
