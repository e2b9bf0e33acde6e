package app.people;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.lifecycle.s_2;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.velnerex.rallavik.Facerecognition.BackgroundWorkerFacerec;

import app.prefs.AppPreferences;

public class FaceDownloadViewModel extends androidx.lifecycle.a_2 {
    public s_2<Integer> statusLiveData = new s_2<>(0);
    public s_2<Integer> progressLiveData = new s_2<>(0);
    public u7.c_2 assetPackManager;
    public u7.e_2 assetPackListener;
    public Handler handler;
    public Runnable checkRunnable;
    public HandlerThread workerThread;
    public int retryDelayMs = 5000;

    public FaceDownloadViewModel(Application application) {
        super(application);

        workerThread = new HandlerThread("PeopleHandlerThread");
        workerThread.start();
        handler = new Handler(workerThread.getLooper());

        checkRunnable = new Runnable() {
            @Override
            public void run() {
                if (u7.d_2.a(application.getApplicationContext()).c("assetpackfacenet") != null) {
                    Context applicationContext = application.getApplicationContext();
                    q6.h_2 options = new q6.h_2();
                    options.o = 0;
                    options.p = 0;
                    options.q = 0;
                    options.r = false;
                    options.s = true;
                    options.t = -1.0F;
                    q6.d_2 modelSource = new q6.d_2(applicationContext, options);
                    p6.c_2 model = new p6.c_2(modelSource, null);
                    if (model.c.c()) {
                        // model is usable: store the flag and start face recognition
                        Context context = application.getApplicationContext();
                        synchronized (AppPreferences.class) {
                            AppPreferences.init(context);
                            SharedPreferences.Editor editor = AppPreferences.preferences.edit();
                            editor.putBoolean("dk3kf912k4t12hjk3jt2gt", true);
                            editor.apply();
                        }
                        BackgroundWorkerFacerec.scheduleWork(application.getApplicationContext(), false);
                        statusLiveData.j(3);
                    } else {
                        statusLiveData.j(2);
                        handler.postDelayed(checkRunnable, retryDelayMs);
                    }
                    model.a();
                }
            }
        };

        handler.post(checkRunnable);


        assetPackManager = u7.d_2.a(application.getApplicationContext());
        assetPackListener = new u7.e_2() {
            @Override
            public void a(Object stateUntyped) {
                final AssetPackState state = (AssetPackState) stateUntyped;
                if (state.c().equals("assetpackfacenet")) {
                    switch (state.d()) {
                        case 0:
                        case 1:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            statusLiveData.j(0);
                            break;
                        case 2: {
                            int progress = (int) (state.a() * 100 / state.e());
                            progressLiveData.j(progress);
                            statusLiveData.j(1);
                            break;
                        }
                        case 3:
                            statusLiveData.j(2);
                            break;
                        case 4:
                            statusLiveData.j(2);
                            // re-run the model check unless one is already pending
                            if (!handler.hasMessages(0)) {
                                handler.postDelayed(checkRunnable, retryDelayMs);
                            }
                            break;
                    }
                }
            }
        };

        assetPackManager.d(assetPackListener);
    }

    @Override
    public void a() {
        if (assetPackManager != null) {
            assetPackManager.b(assetPackListener);
        }
    }
}
