package util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

// The errors the app met, by code. The statements that read this map are what is left of logging that was taken out.
public class ErrorCache {
    public static final Map<Integer, ErrorCache> errors = new HashMap<>();

    public static void logCaughtExceptionStatic(Throwable throwable) {
        Log.e("Rallavik", "caught", throwable);
    }
}
