/*
 * Tracks the "assetpackfacenet" asset pack through Play Asset Delivery and reports progress to the
 * UI as integer codes: 0 not available, 1 downloading, 2 waiting or not yet usable, 3 ready. A
 * private HandlerThread runs checkRunnable, which looks for the installed pack and loads a
 * BitmapScaler from it. Once that object reports ready, it stores a preference flag, schedules
 * background face recognition and posts 3. The check runs once at construction and is posted again
 * after a delay when the object is not ready, or when the listener sees the pack complete.
 * onCleared tears down the listener, pending checks and thread.
 */
package app.people;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStatus;
import com.velnerex.rallavik.Facerecognition.BackgroundWorkerFacerec;

import app.prefs.AppPreferences;
import detection.BitmapScaler;

public class FaceDownloadViewModel extends AndroidViewModel {
    /**
     * Status code read by PeopleConsentFragment. Values are set with postValue because they come
     * from the worker thread and the listener, so only the latest value before the main thread
     * runs is delivered.
     */
    public MutableLiveData<Integer> statusLiveData = new MutableLiveData<>(0);
    /**
     * Download percent in the range 0 to 100, updated only while the status is 1.
     */
    public MutableLiveData<Integer> progressLiveData = new MutableLiveData<>(0);
    public AssetPackManager assetPackManager;
    public AssetPackStateUpdateListener assetPackListener;
    public Handler handler;
    public Runnable checkRunnable;
    public HandlerThread workerThread;
    /**
     * Delay in milliseconds, used both for retrying a check whose object is not ready and for the
     * check after a COMPLETED update.
     */
    public int retryDelayMs = 5000;

    public FaceDownloadViewModel(Application application) {
        super(application);

        workerThread = new HandlerThread("PeopleHandlerThread");
        workerThread.start();
        handler = new Handler(workerThread.getLooper());

        checkRunnable = new Runnable() {
            @Override
            public void run() {
                // If the pack has no location yet, the check ends without re-posting itself; only
                // a later COMPLETED update schedules it again.
                if (AssetPackManagerFactory.getInstance(application.getApplicationContext()).getPackLocation("assetpackfacenet") != null) {
                    Context applicationContext = application.getApplicationContext();
                    BitmapScaler model = new BitmapScaler(applicationContext);
                    // The object is released through onDestroy at the end of either branch, so
                    // each retry builds a fresh one.
                    if (model.isReady()) {
                        // model is usable: store the flag and start face recognition
                        Context context = application.getApplicationContext();
                        // The lock on AppPreferences.class makes init and edit one step with
                        // respect to other code that locks the same class.
                        synchronized (AppPreferences.class) {
                            AppPreferences.init(context);
                            SharedPreferences.Editor editor = AppPreferences.preferences.edit();
                            editor.putBoolean("dk3kf912k4t12hjk3jt2gt", true);
                            editor.apply();
                        }
                        BackgroundWorkerFacerec.scheduleWork(application.getApplicationContext(), false);
                        statusLiveData.postValue(3);
                    } else {
                        statusLiveData.postValue(2);
                        // Retries every retryDelayMs until the object is ready, with no limit;
                        // only onCleared stops the loop.
                        handler.postDelayed(checkRunnable, retryDelayMs);
                    }
                    model.onDestroy();
                }
            }
        };

        // The first check runs at once on the worker thread, so a pack that is already installed
        // reaches status 3 without any listener event.
        handler.post(checkRunnable);


        assetPackManager = AssetPackManagerFactory.getInstance(application.getApplicationContext());
        assetPackListener = new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState state) {
                // Updates for any other pack are ignored.
                if (state.name().equals("assetpackfacenet")) {
                    switch (state.status()) {
                        case AssetPackStatus.UNKNOWN:
                        case AssetPackStatus.PENDING:
                        case AssetPackStatus.FAILED:
                        case AssetPackStatus.CANCELED:
                        case AssetPackStatus.WAITING_FOR_WIFI:
                        case AssetPackStatus.NOT_INSTALLED:
                            statusLiveData.postValue(0);
                            break;
                        case AssetPackStatus.DOWNLOADING: {
                            // Multiplying before dividing keeps integer precision. For example,
                            // 30,000,000 of 120,000,000 bytes gives 3,000,000,000 / 120,000,000 =
                            // 25. A total of zero yields 0 instead of dividing by zero.
                            int progress = state.totalBytesToDownload() == 0 ? 0 : (int) (state.bytesDownloaded() * 100 / state.totalBytesToDownload());
                            progressLiveData.postValue(progress);
                            statusLiveData.postValue(1);
                            break;
                        }
                        // TRANSFERRING only reports waiting. A check is scheduled only on
                        // COMPLETED.
                        case AssetPackStatus.TRANSFERRING:
                            statusLiveData.postValue(2);
                            break;
                        case AssetPackStatus.COMPLETED:
                            statusLiveData.postValue(2);
                            // re-run the model check unless one is already pending
                            if (!handler.hasMessages(0)) {
                                handler.postDelayed(checkRunnable, retryDelayMs);
                            }
                            break;
                    }
                }
            }
        };

        assetPackManager.registerListener(assetPackListener);
    }

    @Override
    public void onCleared() {
        if (assetPackManager != null) {
            assetPackManager.unregisterListener(assetPackListener);
        }
        handler.removeCallbacks(checkRunnable);
        workerThread.quitSafely();
    }
}
