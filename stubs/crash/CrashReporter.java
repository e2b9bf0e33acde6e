// Stand-in for Firebase Crashlytics (crash reports sent to Firebase), which needs the app's Firebase project (a default
// FirebaseApp) and cannot run here. It keeps the collection flag and the reports not sent yet; it sends nothing.
package crash;

import java.util.ArrayList;
import java.util.List;

public class CrashReporter {
    private static CrashReporter instance;

    private boolean collectionEnabled;
    private final List<Throwable> unsentReports = new ArrayList<>();

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public synchronized void setCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void deleteUnsentReports() {
        unsentReports.clear();
    }
}
