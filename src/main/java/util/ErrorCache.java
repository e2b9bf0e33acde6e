package util;

import android.util.Log;

// Logs the errors the app catches and goes on from.
public class ErrorCache {
    /**
     * Logs at error level with the stack trace and rethrows nothing, so the caller carries on.
     */
    public static void logCaughtExceptionStatic(Throwable throwable) {
        Log.e("Rallavik", "caught", throwable);
    }
}
