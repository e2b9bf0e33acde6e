package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.velnerex.rallavik.Databaseroom.GalleryDatabase;

// The app's own state (not the user's settings, which SettingsActivity keeps): one SharedPreferences, one key per value.
// Callers that read or write a raw key synchronize on AppPreferences.class and call init first.
public class AppPreferences {
    /**
     * Public so callers can read raw keys; it is null until init runs.
     */
    public static SharedPreferences preferences;

    public static synchronized void init(Context context) {
        // Set once; later calls keep the first instance, whatever context they pass.
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences("apppreferences", Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences get(Context context) {
        init(context);
        return preferences;
    }

    /**
     * apply writes to disk in the background; the new value is readable at once from the same
     * instance.
     */
    private static void put(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    private static void put(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    // consent and account

    public static boolean isTosAccepted(Context context) {
        return get(context).getBoolean("tosaccepted", false);
    }

    public static void setTosAccepted(Context context, boolean accepted) {
        put(context, "tosaccepted", accepted);
    }

    public static boolean isAnalyticsEnabled(Context context) {
        return get(context).getBoolean("analyticsenabled", false);
    }

    public static void setAnalyticsEnabled(Context context, boolean enabled) {
        put(context, "analyticsenabled", enabled);
    }

    public static boolean isAdsEnabled(Context context) {
        return get(context).getBoolean("adsenabled", false);
    }

    public static void setAdsEnabled(Context context, boolean enabled) {
        put(context, "adsenabled", enabled);
    }

    public static boolean isSignedIn(Context context) {
        return get(context).getBoolean("signedin", false);
    }

    public static void setSignedIn(Context context, boolean signedIn) {
        put(context, "signedin", signedIn);
    }

    // main screen: recreate after a settings change, tutorial, review

    public static boolean isRecreateNeeded(Context context) {
        return get(context).getBoolean("recreateneeded", false);
    }

    public static void setRecreateNeeded(Context context, boolean needed) {
        put(context, "recreateneeded", needed);
    }

    // tutorial: its prompts are shown once each, in this order: objects tab (step 0), people tab (1), text tab (2), search (3); 4 = done
    public static void setTutorialStep(Context context, int step) {
        get(context).edit().putInt("tutorialstep", step).apply();
    }

    public static boolean isTutorialAtObjectsTab(Context context) {
        // A fresh install reads step 0, the objects tab.
        return get(context).getInt("tutorialstep", 0) == 0;
    }

    public static boolean isTutorialAtPeopleTab(Context context) {
        return get(context).getInt("tutorialstep", 0) == 1;
    }

    // the three tab prompts have been shown
    public static boolean isTutorialTabsShown(Context context) {
        // e.g. step 3, with the search prompt still pending, is true here but false for
        // isTutorialFinished.
        return get(context).getInt("tutorialstep", 0) >= 3;
    }

    public static boolean isTutorialFinished(Context context) {
        return get(context).getInt("tutorialstep", 0) >= 4;
    }

    // albums: an object album and a person album were opened (prerequisites of the review request)

    public static boolean isObjectAlbumOpened(Context context) {
        return get(context).getBoolean("objectalbumopened", false);
    }

    public static void setObjectAlbumOpened(Context context, boolean opened) {
        put(context, "objectalbumopened", opened);
    }

    public static boolean isPersonAlbumOpened(Context context) {
        return get(context).getBoolean("e1m8792m487k2nz54491#face", false);
    }

    // viewer and map

    public static boolean isVideoLoopEnabled(Context context) {
        return get(context).getBoolean("as34kgnqwi9gewgvoawerjgo", false);
    }

    // the map is offered once the metadata worker has read the places of all media (BackgroundWorkerMetadataCollector)
    public static boolean isMapAllowed(Context context) {
        return get(context).getBoolean("dk1nmt21mg934j5uzgjhjkldametasuc", false);
    }

    // the map needs at least one stored place: MapFragment fits its camera to the places it shows
    public static boolean getEnoughPositions(Context context) {
        // Runs the query on the calling thread; try-with-resources closes the cursor.
        try (Cursor cursor = GalleryDatabase.getInstance(context).query("SELECT COUNT(*) FROM table_position", null)) {
            return cursor.moveToFirst() && cursor.getInt(0) >= 1;
        }
    }

    // object detection and text recognition

    public static boolean needsAcceptance(Context context) {
        // Defaults to true until the key is written.
        return get(context).getBoolean("ap49gadfwergzqrwergawgfjkoiasdc", true);
    }

    public static boolean isPackInstalled(Context context) {
        return get(context).getBoolean("detectpackinstalled", false);
    }

    public static void setPackInstalled(Context context, boolean installed) {
        put(context, "detectpackinstalled", installed);
    }

    public static void setLanguage(Context context, String language) {
        get(context).edit().putString("asdfekjgfklnshugwqmsdaiGE", language).apply();
    }

    // time object detection has run in its current budget
    public static long getDetectionTime(Context context) {
        return get(context).getLong("detectiontime", 0L);
    }

    public static void setDetectionTime(Context context, long millis) {
        put(context, "detectiontime", millis);
    }

    public static void setDetectionRunning(Context context, boolean running) {
        put(context, "detectionrunning", running);
    }

    // time text recognition has run in its current budget
    public static long getTextrecTime(Context context) {
        return get(context).getLong("textrectime", 0L);
    }

    public static void setTextrecTime(Context context, long millis) {
        put(context, "textrectime", millis);
    }

    // face recognition

    // true from the moment face recognition is switched off until its setup is accepted again
    public static boolean isFacerecPaused(Context context) {
        return get(context).getBoolean("facerecreset", false);
    }

    public static void setFacerecPaused(Context context, boolean paused) {
        put(context, "facerecreset", paused);
    }

    // time face recognition has run in its current budget
    public static long getFacerecTime(Context context) {
        return get(context).getLong("facerectime", 0L);
    }

    public static void setFacerecTime(Context context, long millis) {
        put(context, "facerectime", millis);
    }

    public static void setFacerecRunning(Context context, boolean running) {
        put(context, "facerecrunning", running);
    }

    public static void setWorkDelay(Context context, int millis) {
        // The int is widened and stored with putLong, so the key must be read with getLong; getInt
        // would throw ClassCastException.
        put(context, "facerecworkdelay", millis);
    }

    // metadata

    public static void setWorking(Context context, boolean working) {
        put(context, "metadataworking", working);
    }
}
