/*
 * Each test starts from install, which sets up the app on an empty temporary folder and empties
 * the event list of RecordingAnalytics. RecordingAnalytics is a shadow replacing
 * FirebaseAnalytics, so logged events and the collection switch can be asserted. Screens are
 * opened through AppStart.open and checked through preferences, database counts, started
 * activities, dialogs, toasts and WorkManager state. The static helpers at the end click the first
 * link in a text, answer the latest dialog with idling on both sides, find a screen's toolbar menu
 * or newest tutorial prompt, and run the settings from the main screen to read their doRecreate
 * result.
 */
package com.velnerex.rallavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import ads.AdsManager;
import app.prefs.AppPreferences;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

// Consent, settings, feedback, licences, legal notice, menus, tutorial and review as a user runs them; then their rules.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsScreensTest.RecordingAnalytics.class)
public class SettingsScreensTest {
    /**
     * Preference key of the launch counter. review seeds it with 19 so its launches are the 20th
     * and 21st.
     */
    static final String LAUNCHES = "4j2i2tz921ksLITMMLDS22";
    /**
     * Replaced by install before each test.
     */
    Application app;

    // Firebase Analytics without its google-services values: records the events and the collection switch
    @Implements(FirebaseAnalytics.class)
    public static class RecordingAnalytics {
        /**
         * Static, so it outlives each shadow instance and each test; install empties it.
         */
        public static final List<String> events = new ArrayList<>();
        /**
         * Null until the app first calls setAnalyticsCollectionEnabled; tests compare it with
         * Boolean values.
         */
        static Boolean collection;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Only the feedbackMessage parameter is kept, as in "addDarkmode: A dark mode,
            // please". A missing one shows as null.
            events.add(name + ": " + params.getString("feedbackMessage"));
        }

        @Implementation
        protected void setAnalyticsCollectionEnabled(boolean enabled) {
            collection = enabled;
        }
    }

    @Before
    public void install() throws Exception {
        // Every test gets a new app on its own empty temporary folder.
        app = AppStart.install(Files.createTempDirectory("empty").toFile());
        // events is static, so entries from an earlier test would otherwise remain.
        RecordingAnalytics.events.clear();
    }

    @Test
    public void consent() throws Exception {
        // The launcher starts ToSActivity for a result, and that request's intent opens the
        // consent screen.
        Activity launcher = AppStart.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity tos = AppStart.open(shadowOf(launcher).getNextStartedActivityForResult().intent);
        // The link inside the consent checkbox's text opens the terms of use in a WebView.
        clickLink(tos.findViewById(R.id.ToSConsentCheckBox));
        Activity terms = AppStart.open(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.linkTermsOfUse), shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        boolean[] cancelled = {false}; // a certificate error: the load is cancelled, the user told, the app stays
        shadowOf((WebView) terms.findViewById(R.id.webView)).getWebViewClient().onReceivedSslError(null, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        // The handler was cancelled, no dialog is left showing, a toast was shown and the terms
        // screen did not finish.
        assertTrue(cancelled[0] && !ShadowDialog.getLatestDialog().isShowing() && ShadowToast.getLatestToast() != null && !terms.isFinishing());
        clickLink(tos.findViewById(R.id.textViewToS));
        // The ToS text's link starts an activity carrying the privacy policy link as linkOffline.
        assertEquals(app.getString(R.string.linkPrivacyPolicy), shadowOf(app).getNextStartedActivity().getStringExtra("linkOffline"));
        View box = tos.findViewById(R.id.ToSConsentCheckBox), accept = tos.findViewById(R.id.ToSButtonAccept);
        box.performClick();
        // Ticking the box enables Accept and the analytics checkbox.
        assertTrue(accept.isEnabled() && tos.findViewById(R.id.ToSFirebase).isEnabled());
        box.performClick(); // unticked again: Accept does nothing
        accept.performClick();
        // Unticked, Accept and the ads checkbox are disabled, nothing is stored and the screen
        // stays open.
        assertFalse(accept.isEnabled() || tos.findViewById(R.id.ToSAds).isEnabled() || AppPreferences.isTosAccepted(app) || tos.isFinishing());
        box.performClick();
        accept.performClick();
        // Accepted with both optional boxes left unticked, so analytics and ads stay off and
        // collection is switched off.
        assertTrue(AppPreferences.isTosAccepted(app) && !AppPreferences.isAnalyticsEnabled(app) && !AppPreferences.isAdsEnabled(app));
        assertEquals(false, RecordingAnalytics.collection);
        assertEquals(ContentActivity.class.getName(), next());

        // Once the terms are accepted, ToSActivity finishes at once and forwards to the main
        // screen.
        assertTrue(AppStart.open(new Intent(app, ToSActivity.class)).isFinishing()); // a later run
        assertEquals(ContentActivity.class.getName(), next());

        AppPreferences.setAnalyticsEnabled(app, true);
        // Earlier started activities are cleared so the final assertNull sees only what this flow
        // starts.
        shadowOf(app).clearNextStartedActivities();
        Activity fromSettings = AppStart.open(new Intent(app, ToSActivity.class).putExtra("fromSettings", true));
        CheckBox analytics = fromSettings.findViewById(R.id.ToSFirebase), ads = fromSettings.findViewById(R.id.ToSAds);
        // Opened from the settings, the optional boxes are shown and reflect the stored choices:
        // analytics on, ads off.
        assertTrue(analytics.isShown() && analytics.isChecked() && ads.isShown() && !ads.isChecked());
        ads.performClick();
        fromSettings.findViewById(R.id.ToSButtonAccept).performClick();
        assertTrue(AppPreferences.isAdsEnabled(app) && AppPreferences.isAnalyticsEnabled(app) && fromSettings.isFinishing());
        assertEquals(true, RecordingAnalytics.collection);
        // AdsManager's private enabled field is read by reflection to see that ads were switched
        // on.
        assertEquals(true, ReflectionHelpers.getField(AdsManager.getInstance(), "enabled"));
        // Accepting from the settings only finishes the screen and starts nothing new.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settings() throws Exception {
        SettingsActivity.initPreferences(app); // as the app's start does: the defaults of preferences.xml
        // A TreeMap sorts the keys so the defaults compare as one fixed string.
        assertEquals("{facerecognition=false, mapenabled=false, objectdetection=false, permissionfacerec=false, previewsize=3, requirescharging=false, "
                + "searchforeignlang=true, searchgeo=true, textrecognition=false}", new TreeMap<>(SettingsActivity.preferences.getAll()).toString());
        PreferenceFragmentCompat settings = openSettings();
        assertFalse(settings.findPreference("searchforeignlang").isVisible()); // the device language is English
        // a job switched on schedules its worker
        for (String key : new String[]{"objectdetection", "textrecognition", "permissionfacerec", "facerecognition"}) {
            settings.findPreference(key).performClick();
            // Idling after each click lets that switch's scheduling finish before the next click.
            AppStart.idle();
        }
        // The ids of the three workers' enqueued requests joined together. A missing one appears
        // as null in the string.
        String scheduled = enqueued("Objectdetection") + enqueued("Textrecognition") + enqueued("Facerecognition");
        settings.findPreference("requirescharging").performClick();
        assertTrue(SettingsActivity.isRequiresCharging(app) && !scheduled.contains("null"));
        // After requirescharging, each worker is enqueued under a new id, and none of the new ids
        // appears in the earlier string.
        assertFalse(scheduled.contains(enqueued("Objectdetection")) || scheduled.contains(enqueued("Textrecognition")) || scheduled.contains(enqueued("Facerecognition")));

        ListPreference previewSize = settings.findPreference("previewsize");
        // The default value 3 shows as Medium.
        assertEquals("Medium", previewSize.getSummary());
        previewSize.performClick();
        AppStart.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        AppStart.idle();
        assertTrue("Very small".equals(previewSize.getSummary()) && SettingsActivity.getPreviewSize(app) == 5 && AppPreferences.isRecreateNeeded(app));

        // One search row is inserted so its deletion can be observed.
        GalleryDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL("INSERT INTO table_search (searchKey) VALUES ('beach')");
        settings.findPreference("deletehistory").performClick();
        // History is deleted asynchronously, so the count is polled until it reaches 0.
        AppStart.waitFor(() -> count("table_search") == 0);
        assertEquals(0, count("table_search"));

        settings.findPreference("termsofuse").performClick();
        Intent tos = shadowOf(app).getNextStartedActivity();
        // The terms entry reopens ToSActivity with fromSettings set.
        assertTrue(tos.getComponent().getClassName().equals(ToSActivity.class.getName()) && tos.getBooleanExtra("fromSettings", false));

        // The list dialog is still the latest, so it is kept to notice when a new dialog appears.
        Dialog listDialog = ShadowDialog.getLatestDialog();
        settings.findPreference("userpseudoid").performClick();
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != listDialog);
        // The pseudonymous id dialog shows 32 lowercase hex digits.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().matches("[0-9a-f]{32}"));
    }

    @Test
    public void pseudonymousIdComingAfterTheSettingsAreLeftShowsNothing() throws Exception {
        // The id is requested, then the settings screen is destroyed before the answer comes. No
        // dialog may appear for a screen that is gone.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
        ((PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("userpseudoid").performClick();
        settings.pause().stop().destroy();
        Task<String> later = FirebaseAnalytics.getInstance(app).getAppInstanceId(); // answered after the first request
        AppStart.waitFor(later::isComplete);
        // Idles once more so any callback queued by the answer runs before the check.
        AppStart.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedback() throws Exception {
        Activity feedback = AppStart.open(new Intent(app, FeedbackActivity.class));
        ((RadioGroup) feedback.findViewById(R.id.feedbackDropdown)).check(R.id.radio_darkmode);
        ((EditText) feedback.findViewById(R.id.feedbackMessage)).setText("A dark mode, please");
        // Not yet signed in, so sending opens a sign-in dialog instead of logging the event.
        feedback.findViewById(R.id.sendFeedbackButton).performClick();
        answer(AlertDialog.BUTTON_POSITIVE); // sign in
        // Signing in alone sends nothing.
        assertTrue(AppPreferences.isSignedIn(app) && RecordingAnalytics.events.isEmpty());
        feedback.findViewById(R.id.sendFeedbackButton).performClick();
        // The second send logs one event named after the chosen radio button, with the typed
        // message.
        assertEquals("[addDarkmode: A dark mode, please]", RecordingAnalytics.events.toString());
        assertTrue(feedback.isFinishing() && ShadowToast.showedToast(app.getString(R.string.feedback_successSent)));
    }

    @Test
    public void feedbackTenTimesAtMost() throws Exception {
        AppPreferences.setSignedIn(app, true);
        // Eleven new feedback screens each send once. Only ten events are logged, and the eleventh
        // send shows the limit toast: warning1, " 10 ", warning2.
        for (int i = 0; i < 11; i++) {
            AppStart.open(new Intent(app, FeedbackActivity.class)).findViewById(R.id.sendFeedbackButton).performClick();
        }
        assertEquals(10, RecordingAnalytics.events.size());
        assertEquals(app.getString(R.string.feedback_limitWarning1) + " 10 " + app.getString(R.string.feedback_limitWarning2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void licencesAndLegal() throws Exception {
        Activity licences = AppStart.open(new Intent(app, LicenseActivity.class));
        // The licence list fills asynchronously, so its texts are polled before the assertion
        // repeats the check.
        AppStart.waitFor(() -> String.join("\n", AppStart.texts(licences, 0)).contains("AboutLibraries\nMike Penz"));
        assertTrue(String.join("\n", AppStart.texts(licences, 0)).contains("AboutLibraries\nMike Penz"));
        // The legal notice screen shows the impressum_text string.
        assertTrue(AppStart.texts(AppStart.open(new Intent(app, ImpressumActivity.class)), 0).contains(app.getString(R.string.impressum_text)));
    }

    @Test
    public void menus() throws Exception {
        AppPreferences.setTosAccepted(app, true);
        // screens[2] to screens[5] are the targets of items, index for index:
        // menu_section_settings opens SettingsActivity, and so on up to ImpressumActivity.
        Class<?>[] screens = {ContentActivity.class, ToSActivity.class, SettingsActivity.class, FeedbackActivity.class, LicenseActivity.class, ImpressumActivity.class};
        int[] items = {R.id.menu_section_settings, R.id.menu_section_feedback, R.id.menu_section_licenses, R.id.menu_section_legal};
        for (Class<?> screen : screens) {
            // fromSettings keeps ToSActivity open, since with the terms accepted it would
            // otherwise finish at once.
            Activity activity = AppStart.open(new Intent(app, screen).putExtra("fromSettings", true));
            for (int i = 0; i < items.length; i++) {
                if (screen != screens[i + 2]) { // each menu leaves out its own screen
                    activity.onOptionsItemSelected(menuOf(activity).findItem(items[i]));
                    // The screen name is the assertion message, so a failure says which screen's
                    // menu went wrong.
                    assertEquals(screen.getSimpleName(), screens[i + 2].getName(), next());
                }
            }
        }
    }

    @Test
    public void tutorial() throws Exception {
        AppPreferences.setTosAccepted(app, true);
        ContentActivity main = (ContentActivity) AppStart.open(new Intent(app, ContentActivity.class));
        // The text recognition title is expected at steps 2 and 3. Step 4 shows search only after
        // the three workers' flags are set.
        int[] titles = {R.string.tut_title_objects, R.string.tut_title_people, R.string.tut_title_text, R.string.tut_title_text, R.string.tut_title_search};
        for (int i = 0; i < titles.length; i++) {
            if (i == 4) { // the three workers are done
                AppPreferences.preferences.edit().putBoolean("d28hn2ibn2hgm129hn5zum43textzsuc", true).putBoolean("sdm2ktgn2msk2k29gk12objectsuc", true)
                        .putBoolean("dk1nmt21mg934j5uzgjhjkldametasuc", true).commit();
            }
            if (i > 0) {
                // Each further step is shown by calling showTutorial again, then 200 ms of the
                // main looper let the prompt appear.
                main.showTutorial();
                shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            assertEquals(app.getString(titles[i]), lastPrompt(main).getPromptOptions().getPrimaryText());
        }
        ((MaterialTapTargetPrompt) ReflectionHelpers.getField(lastPrompt(main), "mPrompt")).finish();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppPreferences.isTutorialFinished(app));
    }

    @Test
    public void review() throws Exception {
        // The install is dated 31 days back, and the preferences below are set before any launch,
        // with the launch counter at 19.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis() - Duration.ofDays(31).toMillis();
        AppPreferences.setTosAccepted(app, true);
        AppPreferences.setObjectAlbumOpened(app, true);
        AppPreferences.setTutorialStep(app, 4);
        AppPreferences.preferences.edit().putBoolean("e1m8792m487k2nz54491#face", true).putInt(LAUNCHES, 19).commit();
        Robolectric.buildActivity(ContentActivity.class, new Intent(app, ContentActivity.class)).setup(new Bundle()); // restored: no launch
        for (int launch = 20; launch <= 21; launch++) {
            // Logs are cleared per launch so each count covers one launch only.
            ShadowLog.clear();
            closeSettings(Robolectric.buildActivity(ContentActivity.class, new Intent(app, ContentActivity.class)).setup());
            // Launch 20 logs nothing under ReviewManager and launch 21 logs once, which launch -
            // 20 gives as 0 and 1.
            assertEquals("launch " + launch, launch - 20, ShadowLog.getLogsForTag("ReviewManager").size());
        }
    }

    @Test
    public void confirmationsOfChargingAndFaceRecognitionOff() throws Exception {
        SettingsActivity.initPreferences(app);
        // All three switches are on and a person row exists, so turning face recognition off has
        // data to clear.
        SettingsActivity.preferences.edit().putBoolean("permissionfacerec", true).putBoolean("facerecognition", true).putBoolean("requirescharging", true).commit();
        GalleryDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL("INSERT INTO table_people (personId, personName) VALUES (7, 'Ana')");
        PreferenceFragmentCompat settings = openSettings();
        for (String key : new String[]{"requirescharging", "permissionfacerec"}) {
            SwitchPreferenceCompat setting = settings.findPreference(key);
            setting.performClick();
            answer(AlertDialog.BUTTON_NEGATIVE); // back, cancel
            // Cancelling leaves both the switch and its preference on.
            assertTrue(setting.isChecked() && SettingsActivity.preferences.getBoolean(key, false));
            setting.performClick();
            answer(AlertDialog.BUTTON_POSITIVE); // continue, turn off
            assertFalse(SettingsActivity.preferences.getBoolean(key, true));
        }
        // Turning off the face recognition permission also disables face recognition and marks it
        // paused.
        assertTrue(!SettingsActivity.isFaceRecognitionEnabled(app) && AppPreferences.isFacerecPaused(app));
        // The people table is emptied asynchronously, so it is polled until empty.
        AppStart.waitFor(() -> count("table_people") == 0);
        assertEquals(0, count("table_people"));
    }

    @Test
    public void recreateOnceAfterAPreviewSizeChange() throws Exception {
        AppPreferences.setTosAccepted(app, true);
        ActivityController<ContentActivity> main = Robolectric.buildActivity(ContentActivity.class, new Intent(app, ContentActivity.class)).setup();
        ContentActivity before = main.get();
        // The new preview size is written straight to the preferences before the settings are
        // opened and closed.
        SettingsActivity.preferences.edit().putString("previewsize", "4").commit();
        // The first return from the settings reports doRecreate, recreates the main screen once
        // and clears the recreate flag.
        assertTrue(closeSettings(main));
        ContentActivity recreated = main.get();
        assertTrue(before != recreated && !AppPreferences.isRecreateNeeded(app));
        // The second return reports false and keeps the same activity.
        assertFalse(closeSettings(main));
        assertEquals(recreated, main.get());
    }

    // opens the settings from the main screen's menu, closes them with back, hands their result to the main screen: doRecreate
    static boolean closeSettings(ActivityController<ContentActivity> main) throws Exception {
        ContentActivity activity = main.get();
        activity.onOptionsItemSelected(menuOf(activity).findItem(R.id.menu_section_settings));
        // The settings are started for a result, and the request's intent is reused to deliver the
        // result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity settings = AppStart.open(request.intent);
        settings.onBackPressed();
        // The settings' result code and intent are handed to the main screen as its activity
        // result.
        shadowOf(activity).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // Idling lets the main screen act on the result, for example by recreating, before
        // main.get is read again.
        AppStart.idle();
        return shadowOf(settings).getResultIntent().getBooleanExtra("doRecreate", false);
    }

    PreferenceFragmentCompat openSettings() throws Exception {
        SettingsActivity activity = (SettingsActivity) AppStart.open(new Intent(app, SettingsActivity.class));
        // The preference fragment sits in the R.id.settings container.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    String enqueued(String worker) throws Exception {
        // The first ENQUEUED request's id as text, or null when the worker has none.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("WorkID_" + worker).get().stream()
                .filter(work -> work.getState() == WorkInfo.State.ENQUEUED).map(work -> work.getId().toString()).findFirst().orElse(null);
    }

    int count(String table) {
        try (Cursor cursor = GalleryDatabase.getInstance(app).query("SELECT COUNT(*) FROM " + table, null)) {
            // COUNT(*) always yields one row, so the -1 branch is only a guard.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    String next() {
        // Each call takes the next started activity from the application shadow. When none is
        // left, the null result makes getComponent throw NullPointerException.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    static void clickLink(TextView view) {
        // The view's text must be Spanned with at least one ClickableSpan; the first span is
        // clicked as a tap would.
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    static void answer(int button) {
        // Idle before, so the dialog is showing, and after, so the button's handler has run.
        AppStart.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppStart.idle();
    }

    static Menu menuOf(Activity activity) {
        // The first Toolbar among the views AppStart.find returns for the decor view supplies the
        // menu.
        return ((Toolbar) AppStart.find(activity.getWindow().getDecorView(), 0).stream().filter(view -> view instanceof Toolbar).findFirst().get()).getMenu();
    }

    static MaterialTapTargetPrompt.PromptView lastPrompt(Activity activity) {
        List<View> prompts = AppStart.find(activity.getWindow().getDecorView(), 0);
        // Only tutorial prompt views are kept, and the last one is taken as the newest.
        prompts.removeIf(view -> !(view instanceof MaterialTapTargetPrompt.PromptView));
        return (MaterialTapTargetPrompt.PromptView) prompts.get(prompts.size() - 1);
    }
}
