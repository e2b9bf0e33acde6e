/*
 * Provides the app's settings screen and static access to the default shared preferences that back
 * it. initPreferences loads the XML defaults once and registers a listener that reacts to changes
 * of a few keys by scheduling background workers or setting flags in AppPreferences. The static
 * is/get/set methods read or write single keys through the same shared SharedPreferences field,
 * creating it on first use. SettingsFragment inflates the preference screen and adds click and
 * change handlers that clear search history, show the analytics instance id and confirm
 * switch-offs with dialogs. Leaving the activity by any path sets RESULT_OK with a doRecreate
 * extra taken from AppPreferences.
 */
package com.velnerex.rallavik;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.Facerecognition.BackgroundWorkerFacerec;
import com.velnerex.rallavik.Objectdetection.BackgroundWorkerObjectDetection;
import com.velnerex.rallavik.Textrecognition.BackgroundWorkerTextrec;

import app.gallery.CleanupThread;
import app.gallery.MediaRepository;
import app.prefs.AppPreferences;
import theme.ThemeHelper;

import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Shared by every static accessor; null until initPreferences or getPreferences first runs,
     * and never reset afterwards.
     */
    public static SharedPreferences preferences = null;
    // SharedPreferences holds its listeners weakly: kept here so that it lives as long as the app
    public static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Only this method registers the change listener, and only while preferences is still null, so
     * it has to run before any accessor that calls getPreferences or the listener is never
     * created. Passing false to setDefaultValues applies the XML defaults only if they have not
     * been applied before, so stored user choices are kept.
     */
    public static synchronized void initPreferences(final Context context) {
        if (preferences == null) {
            PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    switch (key) {
                    case "facerecognition":
                        // Only switching a feature on schedules work; switching it off does
                        // nothing here. Enabling facerecognition while permissionfacerec is off
                        // schedules nothing, because isFaceRecognitionEnabled needs both keys.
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
                        // Switching the permission off pauses face recognition; switching it back
                        // on leaves the paused flag as it was.
                        if (!isFaceRecPermissionGranted(context)) {
                            AppPreferences.setFacerecPaused(context, true);
                        }
                    break;
                    case "previewsize":
                        // A new preview size marks the calling screen for rebuilding, which finish
                        // reports through the doRecreate extra.
                        AppPreferences.setRecreateNeeded(context, true);
                    break;
                    }
                }
            };
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    /**
     * Unlike initPreferences this neither applies defaults nor registers the listener; the
     * application context keeps the static field from holding this activity.
     */
    public static synchronized void getPreferences(final Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment fills the R.id.settings container and is replaced on every create,
        // including re-creation after a configuration change.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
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
        // The size is stored as a string and parsed here; "3" is used when the key is absent, and
        // a non-numeric stored value makes parseInt throw NumberFormatException.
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
        // apply makes the new value visible in memory at once and writes it to disk
        // asynchronously; if the listener is registered, it fires for this key, so passing true
        // can schedule face recognition work.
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
        // Both switches must be on: with facerecognition true and permissionfacerec false the
        // result is false.
        return preferences.getBoolean("facerecognition", false) &&
                preferences.getBoolean("permissionfacerec", false);
    }

    @Override
    public void finish() {
        // Building the result here means the back button, the up arrow and any other call to
        // finish all report doRecreate and quitPicking to the caller.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("doRecreate", AppPreferences.isRecreateNeeded(getApplicationContext()));
        returnIntent.putExtra("quitPicking", false);
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child activity returning RESULT_OK, for example the terms-of-use screen started from
        // the fragment, rebuilds this screen; a cancelled result changes nothing.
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
        // Menu ids are handed to ContentActivity.handleMenuItem first; the super call still gets
        // the item for its own default handling.
        ContentActivity.handleMenuItem(this, item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The exit slide is only applied when the activity is actually going away, not when
        // another activity covers it.
        if (isFinishing()) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including the return from a child activity such as the terms-of-use
        // screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through onBackPressed so that the same result intent is set as for the
        // back button.
        onBackPressed();
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // findPreference returns null when the XML has no such key, so the setVisible call
            // below relies on the key being present in R.xml.preferences.
            Preference searchForeignLang = findPreference("searchforeignlang");
            // Foreign-language search is only shown when the device language is not English
            boolean visible = !(Locale.getDefault().getLanguage().equals("en"));
            searchForeignLang.setVisible(visible);
        }

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);

            Preference deleteHistory = findPreference("deletehistory");
            deleteHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // The delete runs on its own thread because Room does not allow
                            // queries on the main thread by default.
                            GalleryDatabase.getInstance(requireActivity().getApplication()).searchDao().clearSearchHistory();
                        }
                    };
                    thread.start();
                    // The toast appears right away, before the background delete has necessarily
                    // finished.
                    Toast.makeText(requireActivity(), getString(R.string.history_deleted), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            Preference termsOfUse = findPreference("termsofuse");
            termsOfUse.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(requireActivity(), ToSActivity.class);
                    intent.putExtra("fromSettings", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The result for request code 16 comes back through onActivityResult.
                    startActivityForResult(intent, 16);
                    return true;
                }
            });

            Preference psid = findPreference("userpseudoid");
            psid.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // getContext returns null once the fragment is detached, so this relies on the
                    // click arriving while it is still attached.
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
                    // Requests the analytics app instance id on the analytics executor
                    Task<String> appInstanceIdTask = analytics.getAppInstanceId();
                    OnCompleteListener<String> listener = new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // the settings were left before the id came
                            if (!isAdded()) return;
                            if (task.isSuccessful()) {
                                String appInstanceId = task.getResult();
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppAlertDialog));
                                dialogBuilder.setCancelable(true);
                                dialogBuilder.setTitle(R.string.psid);
                                dialogBuilder.setMessage(appInstanceId);
                                dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                                dialogBuilder.show();
                            } else {
                                Toast.makeText(requireActivity(), getString(R.string.no_psid), Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    // The listener runs on the main thread because it builds a dialog or a toast.
                    appInstanceIdTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
                    // Returning false reports the click as not handled, leaving the preference's
                    // own click handling to run.
                    return false;
                }
            });
            final SwitchPreferenceCompat facerec = findPreference("permissionfacerec");
            facerec.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the switch's new Boolean; equals(false) is true only when the
                    // user switches it off, and switching on is accepted at once.
                    if (newValue.equals(false)) {
                        // The switch stays on until the dialog has been answered
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppAlertDialog));
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setMessage(getString(R.string.question_disable_facerec));
                        dialogBuilder.setPositiveButton(getString(R.string.disable), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // facerecognition is written as false, which the shared listener
                                // ignores because it only acts on enabling.
                                setFaceRecognition(getContext(), false);
                                AppPreferences.setFacerecPaused(getContext(), true);
                                // Passes 5 * 60 * 1000 = 300000 as the new work delay.
                                AppPreferences.setWorkDelay(getContext(), 5 * 60 * 1000);
                                // CleanupThread is given a fresh MediaRepository built on the
                                // application and started in the background.
                                new CleanupThread(new MediaRepository(requireActivity().getApplication())).start();
                                // setChecked stores permissionfacerec as false, which fires the
                                // shared listener and sets the paused flag again through its
                                // permissionfacerec case.
                                facerec.setChecked(false);
                                // Rebuilding the activity redraws the whole preference screen with
                                // the new values.
                                requireActivity().recreate();
                            }
                        });

                        dialogBuilder.setNegativeButton(getString(R.string.cancel), null);

                        dialogBuilder.show();
                        // Returning false rejects the change, so both the stored value and the
                        // switch stay on until the positive button runs.
                        return false;
                    }
                    return true;
                }
            });
            final SwitchPreferenceCompat requirescharging = findPreference("requirescharging");
            requirescharging.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.equals(false)) {
                        // The switch stays on until the dialog has been answered
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppAlertDialog));
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setTitle(getString(R.string.warning));
                        dialogBuilder.setMessage(getString(R.string.charge_warning_text));
                        dialogBuilder.setPositiveButton(getString(R.string.charge_warning_continue), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // setChecked stores requirescharging as false, and all three
                                // workers are rescheduled afterwards with true.
                                requirescharging.setChecked(false);
                                BackgroundWorkerTextrec.scheduleWork(getContext(), true);
                                BackgroundWorkerObjectDetection.scheduleWork(getContext(), true);
                                BackgroundWorkerFacerec.scheduleWork(getContext(), true);
                            }
                        });

                        dialogBuilder.setNegativeButton(getString(R.string.charge_warning_back), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Keeping the charging requirement still reschedules all three
                                // workers, just as the continue button does.
                                BackgroundWorkerTextrec.scheduleWork(getContext(), true);
                                BackgroundWorkerObjectDetection.scheduleWork(getContext(), true);
                                BackgroundWorkerFacerec.scheduleWork(getContext(), true);
                            }
                        });

                        dialogBuilder.show();
                        // Returning false keeps the switch on while the dialog waits for an
                        // answer.
                        return false;
                    }
                    // Switching on writes the value explicitly as well as through the returned
                    // true, then reschedules all three workers whether or not each feature is
                    // enabled.
                    setRequiresCharging(getContext(), true);
                    BackgroundWorkerTextrec.scheduleWork(getContext(), true);
                    BackgroundWorkerObjectDetection.scheduleWork(getContext(), true);
                    BackgroundWorkerFacerec.scheduleWork(getContext(), true);
                    return true;
                }
            });
        }
    }
}
