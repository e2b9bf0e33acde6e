/*
 * Static entry points that mirror Glide.with for a context, an activity, a fragment or a view and
 * return the request manager as the app's ImageRequestManager; each only casts Glide's result.
 */
package imaging;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import app.gallery.ImageRequestManager;

// The entry point Glide's annotation processor generates for MyAppGlideModule (written by hand): Glide.with
// returns the app's request manager, built by com.bumptech.glide.GeneratedRequestManagerFactory.
public final class GlideApp {
    /**
     * No instances: only the static methods are used.
     */
    private GlideApp() {
    }

    @NonNull
    public static ImageRequestManager with(@NonNull Context context) {
        // The cast holds only because GeneratedRequestManagerFactory builds ImageRequestManager;
        // any other manager type would throw ClassCastException here.
        return (ImageRequestManager) Glide.with(context);
    }

    @NonNull
    public static ImageRequestManager with(@NonNull Activity activity) {
        return (ImageRequestManager) Glide.with(activity);
    }

    @NonNull
    public static ImageRequestManager with(@NonNull FragmentActivity activity) {
        return (ImageRequestManager) Glide.with(activity);
    }

    @NonNull
    public static ImageRequestManager with(@NonNull Fragment fragment) {
        return (ImageRequestManager) Glide.with(fragment);
    }

    @NonNull
    public static ImageRequestManager with(@NonNull View view) {
        // Glide ties the request to the lifecycle of the fragment or activity that holds the view.
        return (ImageRequestManager) Glide.with(view);
    }
}
