package com.velnerex.rallavik;

import a6.i1_2;
import a6.q1_2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.h0_2;
import androidx.fragment.app.z_2;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.gms.tasks.g_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.Facerecognition.BackgroundWorkerFacerec;
import com.velnerex.rallavik.Objectdetection.BackgroundWorkerObjectDetection;
import com.velnerex.rallavik.Textrecognition.BackgroundWorkerTextrec;

import util.ErrorCache;
import app.gallery.CleanupThread;
import app.gallery.FaceSearchSource;
import app.gallery.MediaRepository;
import app.prefs.AppPreferences;
import theme.ThemeHelper;

import i6.o4_2;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import m6.i_2;
import m6.k_2;

public class SettingsActivity extends d.e_2 {

    public static SharedPreferences preferences = null;
    public static Handler handler;
    public static boolean permissionConfirmed, chargingConfirmed;

    public static synchronized void initPreferences(final Context context) {
        if (preferences == null) {
            String sharedPreferencesName = androidx.preference.e_2.a(context);
            SharedPreferences defaultValueSp = context.getSharedPreferences("_has_set_default_values", MODE_PRIVATE);
            if (!defaultValueSp.getBoolean("_has_set_default_values", false)) {
                androidx.preference.e_2 preferenceManager = new androidx.preference.e_2(context);
                preferenceManager.f = sharedPreferencesName;
                preferenceManager.c = null;
                preferenceManager.g = 0;
                preferenceManager.c = null;
                preferenceManager.d(context, R.xml.preferences, null);
                defaultValueSp.edit().putBoolean("_has_set_default_values", true).apply();
            }
            preferences = context.getSharedPreferences(androidx.preference.e_2.a(context), MODE_PRIVATE);
            preferences.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                    switch (s) {
                    case "facerecognition":
                        if (isFaceRecognitionEnabled(context)) {
                            BackgroundWorkerFacerec.scheduleWork(context, false);
                        }
                    break;
                    case "textrecognition":
                        if (isTextRecognitionEnabled(context)) {
                            BackgroundWorkerTextrec.scheduleWork(context, false);
                        }
                    break;
                    case "objectdetection":
                        if (isObjectDetectionEnabled(context)) {
                            BackgroundWorkerObjectDetection.scheduleWork(context, false);
                        }
                    break;
                    case "permissionfacerec":
                        if (!isFaceRecPermissionGranted(context)) {
                            AppPreferences.setFaceRecReset(context, false);
                        }
                    break;
                    case "previewsize":
                        AppPreferences.setRecreateNeeded(context, true);
                    break;
                    }
                }
            });
        }
    }

    public static synchronized void getPreferences(final Context context) {
        if (preferences == null) {
            final Context applicationContext = context.getApplicationContext();
            preferences = applicationContext.getSharedPreferences(androidx.preference.e_2.a(applicationContext), MODE_PRIVATE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_settings);
        u().o(true);
        z_2 fragmentManager = q();
        h0_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        transaction.g(R.id.settings, new SettingsFragment());
        transaction.c();
        final d.a_2 supportActionBar = u();
        if (supportActionBar != null) {
            supportActionBar.o(true);
        }
    }

    public static synchronized boolean isObjectDetectionEnabled(final Context context) {
        getPreferences(context);
        return preferences.getBoolean("objectdetection", false);
    }

    public static synchronized boolean isTextRecognitionEnabled(final Context context) {
        getPreferences(context);
        return preferences.getBoolean("textrecognition", false);
    }

    public static synchronized boolean isMapEnabled(final Context context) {
        getPreferences(context);
        return preferences.getBoolean("mapenabled", false);
    }

    public static synchronized boolean isFaceRecPermissionGranted(final Context context) {
        getPreferences(context);
        return preferences.getBoolean("permissionfacerec", false);
    }

    public static synchronized int getPreviewSize(final Context context) {
        getPreferences(context);
        return Integer.parseInt(preferences.getString("previewsize", "3"));
    }

    public static synchronized boolean isSearchForeignLangEnabled(final Context context) {
        getPreferences(context);
        return preferences.getBoolean("searchforeignlang", true);
    }

    public static synchronized boolean isRequiresCharging(final Context context) {
        getPreferences(context);
        return preferences.getBoolean("requirescharging", false);
    }

    public static synchronized boolean isSearchGeoEnabled(final Context context) {
        getPreferences(context);
        return preferences.getBoolean("searchgeo", true);
    }

    public static synchronized void setFaceRecognition(final Context context, boolean enable) {
        getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("facerecognition", enable);
        editor.apply();
    }
    public static synchronized void setObjectDetection(final Context context, boolean enable) {
        getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("objectdetection", enable);
        editor.apply();
    }

    public static synchronized void setRequiresCharging(final Context context, boolean enable) {
        getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("requirescharging", enable);
        editor.apply();
    }

    public static synchronized boolean isFaceRecognitionEnabled(final Context context) {
        getPreferences(context);
        return preferences.getBoolean("facerecognition", false) &&
                preferences.getBoolean("permissionfacerec", false);
    }

    @Override
    public void finish() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("doRecreate", AppPreferences.isRecreateNeeded(getApplicationContext()));
        returnIntent.putExtra("quitPicking", false);
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
        } else if (resultCode == RESULT_OK) {
            this.recreate();
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("doRecreate", AppPreferences.isRecreateNeeded(getApplicationContext()));
        returnIntent.putExtra("quitPicking", false);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        ContentActivity.handleMenuItem(this, item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean w() {
        onBackPressed();
        return true;
    }

    public static class SettingsFragment extends androidx.preference.b_2 {

        @Override
        public void U(View view, Bundle savedInstanceState) {
            super.U(view, savedInstanceState);
            Preference f = l0.h.Q("searchforeignlang");
            // Foreign-language search is only shown when the device language is not English
            boolean visible = !(Locale.getDefault().getLanguage().equals("en"));
            if (f.K != visible) {
                f.K = visible;
                Preference.c_2 listener = f.U;
                if (listener != null) {
                    androidx.preference.c_2 adapter = (androidx.preference.c_2) listener;
                    adapter.h.removeCallbacks(adapter.i);
                    adapter.h.post(adapter.i);
                }
            }
        }

        @Override
        public void p0(final Bundle savedInstanceState, final String rootKey) {
            final androidx.preference.e_2 preferenceManager = l0;
            if (preferenceManager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            final Context context = c0();
            final PreferenceScreen preferenceScreen = preferenceManager.d(context, R.xml.preferences, null);
            Object screen = preferenceScreen;
            if (rootKey != null) {
                final Preference preference = preferenceScreen.Q(rootKey);
                if (!(preference instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
                }
                screen = (PreferenceScreen)preference;
            }
            final PreferenceScreen newScreen = (PreferenceScreen)screen;
            final androidx.preference.e_2 preferenceManager2 = l0;
            final PreferenceGroup oldScreen = preferenceManager2.h;
            final boolean changed = newScreen != oldScreen;
            if (changed) {
                if (oldScreen != null) {
                    oldScreen.F();
                }
                preferenceManager2.h = newScreen;
            }
            if (changed && newScreen != null) {
                n0 = true;
                if (o0 && !q0.hasMessages(1)) {
                    q0.obtainMessage(1).sendToTarget();
                }
            }

            Preference button = this.l0.h.Q("deletehistory");
            button.t = new Preference.e_2() {
                @Override
                public boolean a(Preference preference) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            GalleryDatabase db = GalleryDatabase.getInstance(i().getApplication());
                            FaceSearchSource historyDao = db.historyDao();
                            db.q();
                            historyDao.deleteAll();
                        }
                    };
                    thread.start();
                    Toast.makeText(i(), u(R.string.history_deleted), Toast.LENGTH_SHORT).show();
                    return true;
                }
            };

            Preference tou = this.l0.h.Q("termsofuse");
            tou.t = new Preference.e_2() {
                @Override
                public boolean a(Preference preference) {
                    Intent intent = new Intent(i(), ToSActivity.class);
                    intent.putExtra("fromSettings", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    n0(intent, 16);
                    return true;
                }
            };

            Preference psid = this.l0.h.Q("userpseudoid");
            psid.t = new Preference.e_2() {
                @Override
                public boolean a(Preference preference) {
                    FirebaseAnalytics fa = FirebaseAnalytics.getInstance(l().getApplicationContext());
                    // Requests the analytics app instance id on the analytics executor
                    Object appInstanceIdTask;
                    try {
                        ExecutorService executor;
                        synchronized (FirebaseAnalytics.class) {
                            if (fa.b == null) {
                                fa.b = new i8.a_2(TimeUnit.SECONDS, new ArrayBlockingQueue<>(100));
                            }
                            executor = fa.b;
                        }
                        appInstanceIdTask = m6.l_2.c(executor, new o4_2(fa));
                    } catch (RuntimeException e) {
                        q1_2 client = fa.a;
                        i1_2 logTask = new i1_2(client, "Failed to schedule task for getAppInstanceId", (Object) null);
                        client.a.execute(logTask);
                        appInstanceIdTask = m6.l_2.d(e);
                    }
                    m6.d_2<String> listener = new m6.d_2<String>() {
                        @Override
                        public void a(i_2<String> task) {
                            if (task.k()) {
                                String appInstanceId = task.h();
                                androidx.appcompat.app.d_2.a_2 dDialog = new androidx.appcompat.app.d_2.a_2(new ContextThemeWrapper(l(), R.style.AppAlertDialog));
                                dDialog.a.m = true;
                                dDialog.e(R.string.psid);
                                dDialog.a.f = appInstanceId;
                                dDialog.d(u(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                                dDialog.f();
                            } else {
                                Toast.makeText(i(), u(R.string.no_psid), Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    g_2 taskImpl = (g_2) appInstanceIdTask;
                    Executor mainExecutor = k_2.a;
                    taskImpl.b.a(new com.google.android.gms.tasks.c_2<>(mainExecutor, listener));
                    taskImpl.q();
                    return false;
                }
            };
            final SwitchPreferenceCompat facerec = (SwitchPreferenceCompat)this.l0.h.Q("permissionfacerec");
            facerec.s = new Preference.d_2() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    if (newValue.equals(false)) {
                        // Ends the nested loop below once the dialog has been answered
                        handler = new Handler() {
                            @Override
                            public void handleMessage(Message mesg) {
                                throw new RuntimeException();
                            }
                        };
                        androidx.appcompat.app.d_2.a_2 dDialog = new androidx.appcompat.app.d_2.a_2(new ContextThemeWrapper(l(), R.style.AppAlertDialog));
                        dDialog.a.m = false;
                        dDialog.a.f = u(R.string.question_disable_facerec);
                        dDialog.d(u(R.string.disable), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                permissionConfirmed = true;
                                handler.sendMessage(handler.obtainMessage());
                            }
                        });

                        dDialog.c(u(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                permissionConfirmed = false;
                                handler.sendMessage(handler.obtainMessage());
                            }
                        });

                        dDialog.f();
                        // Blocks until the dialog has been answered
                        try {
                            Looper.loop();
                        } catch (RuntimeException ignored) {
                            Map<Integer, ErrorCache> errorCache = ErrorCache.errors;
                        }

                        if (permissionConfirmed) {
                            setFaceRecognition(l(), false);
                            AppPreferences.setFaceRecReset(l(), true);
                            AppPreferences.setWorkDelay(l(), 5 * 60 * 1000);
                            ((SettingsActivity)(i())).recreate();
                            MediaRepository repo = new MediaRepository(i().getApplication());
                            CleanupThread thread = new CleanupThread(repo);
                            thread.start();

                        }
                        return permissionConfirmed;
                    }
                    return true;
                }
            };
            final SwitchPreferenceCompat requirescharging = (SwitchPreferenceCompat)this.l0.h.Q("requirescharging");
            requirescharging.s = new Preference.d_2() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    if (newValue.equals(false)) {
                        // Ends the nested loop below once the dialog has been answered
                        handler = new Handler() {
                            @Override
                            public void handleMessage(Message mesg) {
                                throw new RuntimeException();
                            }
                        };
                        androidx.appcompat.app.d_2.a_2 dDialog = new androidx.appcompat.app.d_2.a_2(new ContextThemeWrapper(l(), R.style.AppAlertDialog));
                        dDialog.a.m = false;
                        dDialog.setTitle(u(R.string.warning));
                        dDialog.a.f = u(R.string.charge_warning_text);
                        dDialog.d(u(R.string.charge_warning_continue), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                chargingConfirmed = true;
                                handler.sendMessage(handler.obtainMessage());
                            }
                        });

                        dDialog.c(u(R.string.charge_warning_back), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                chargingConfirmed = false;
                                handler.sendMessage(handler.obtainMessage());
                            }
                        });

                        dDialog.f();
                        // Blocks until the dialog has been answered
                        try {
                            Looper.loop();
                        } catch (RuntimeException ignored) {
                            Map<Integer, ErrorCache> errorCache = ErrorCache.errors;
                        }
                        setRequiresCharging(l(), !chargingConfirmed);
                        BackgroundWorkerTextrec.scheduleWork(l(), true);
                        BackgroundWorkerObjectDetection.scheduleWork(l(), true);
                        BackgroundWorkerFacerec.scheduleWork(l(), true);
                        return chargingConfirmed;
                    }
                    setRequiresCharging(l(), true);
                    BackgroundWorkerTextrec.scheduleWork(l(), true);
                    BackgroundWorkerObjectDetection.scheduleWork(l(), true);
                    BackgroundWorkerFacerec.scheduleWork(l(), true);
                    return true;
                }
            };
        }
    }
}
