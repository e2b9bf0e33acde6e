package com.velnerex.rallavik;

import android.app.Activity;

// Leaves a screen that was opened on top of another one (the consent screen opened from the settings):
// the screen closes and its caller gets no result.
public class ExitHelper {

    public static void exit(Activity activity) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
