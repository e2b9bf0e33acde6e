package theme;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;

// The screens' theme hook, called after super.onCreate. The app has one light theme and no dark mode
// (the settings hold no theme key; a dark mode is one of the feedback topics), so the screens stay light
// also when the device is in night mode.
public class ThemeHelper {

    public static void apply(Activity activity) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
