/*
 * Drives the people tab through Robolectric: it draws face pictures into a temporary folder,
 * starts the app on tab 3 with face recognition allowed or not, releases the face worker through
 * the WorkManager test driver and idles the main looper until the grid comes to rest. The checks
 * read shown views and their texts, dialogs and toasts, and for a merge a raw count on
 * table_faces. show() saves a screenshot of each step. A separate test feeds the download view
 * model an asset pack state built by reflection.
 */
package app.people;

import static com.velnerex.rallavik.AppStart.find;
import static com.velnerex.rallavik.AppStart.idle;
import static com.velnerex.rallavik.AppStart.show;
import static com.velnerex.rallavik.AppStart.texts;
import static com.velnerex.rallavik.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.velnerex.rallavik.AppStart;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;
import com.velnerex.rallavik.SettingsScreensTest.RecordingAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import app.prefs.AppPreferences;

// The people tab as the user runs it, on pictures where one marked face (eyes) and another (mouth) appear three times
// each, enough to form two persons, and two other faces once each. Animations are off (the device's animator duration
// scale 0): the model screen's progress ring turns for ever, and the paused looper would play it for ever.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RecordingAnalytics.class)
public class PeopleTest {
    // 100 x 100 pictures of a 40 x 40 face in the skin colour the face detector looks for, with features drawn on it:
    // blocks {colour, left, top, right, bottom}
    static final int BACKGROUND = Color.rgb(90, 140, 90);
    /**
     * The skin square runs from 30 to 70 on both axes: the 40 x 40 face, centred in the 100 x 100
     * picture.
     */
    static final int[] SKIN = {0xFFE0AC69, 30, 30, 70, 70};
    /**
     * Two small dark squares in the upper half of the face.
     */
    static final int[][] EYES = {SKIN, {Color.BLACK, 40, 42, 45, 47}, {Color.BLACK, 55, 42, 60, 47}};
    /**
     * One wide dark bar in the lower half of the face.
     */
    static final int[][] MOUTH = {SKIN, {Color.BLACK, 40, 57, 60, 61}};
    /**
     * A blue band across the middle of the face; it is drawn once, so it does not repeat.
     */
    static final int[][] BAND = {SKIN, {Color.BLUE, 35, 45, 65, 55}};
    static final int[][] STRIPES = {SKIN, {Color.BLUE, 35, 35, 65, 45}, {Color.BLACK, 35, 55, 65, 65}};

    // the main screen on the people tab, the tips seen, face recognition allowed before or not
    static Activity peopleTab(boolean allowed) throws Exception {
        File folder = Files.createTempDirectory("faces").toFile();
        // Three pictures each of the eyes face and the mouth face, so each of the two persons
        // found holds three faces.
        for (int i = 0; i < 3; i++) {
            AppStart.picture(new File(folder, "eyes" + i + ".png"), 100, 100, BACKGROUND, EYES);
            AppStart.picture(new File(folder, "mouth" + i + ".png"), 100, 100, BACKGROUND, MOUTH);
        }
        // Band and stripes appear once each, too few to form a person.
        AppStart.picture(new File(folder, "band.png"), 100, 100, BACKGROUND, BAND);
        AppStart.picture(new File(folder, "stripes.png"), 100, 100, BACKGROUND, STRIPES);
        Context app = AppStart.install(folder); // this test's preferences, not the last test's
        // setDurationScale is reached by reflection; a scale of 0 makes every animator finish at
        // once, the endless progress ring among them.
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        AppPreferences.setTutorialStep(app, 4);
        // Both preferences take the same value; with false, the first test goes through the setup
        // screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("permissionfacerec", allowed).putBoolean("facerecognition", allowed).commit();
        Activity main = AppStart.start(folder);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        settle();
        return main;
    }

    // the worker runs once the device meets its constraints, until every picture is done
    static void recogniseFaces(Activity main) throws Exception {
        // The work waits on its constraints until the test driver marks them met for its id.
        WorkManagerTestInitHelper.getTestDriver(main).setAllConstraintsMet(work(main).getId());
        // Finished once the progress shows 100% and two person names are listed.
        waitFor(() -> texts(main, R.id.peopleDownloadPercent).toString().contains("100%") && texts(main, R.id.name).size() == 2);
        settle();
    }

    static WorkInfo work(Activity main) throws Exception {
        // The first WorkInfo of the unique work; its id changes when the work is enqueued again,
        // which the merge test checks.
        return WorkManager.getInstance(main).getWorkInfosForUniqueWork("WorkID_Facerecognition").get().get(0);
    }

    // a second passes: pages and list items come to rest
    static void settle() {
        // idleFor moves the paused main looper's clock on by a second and runs everything that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static long count(String sql) {
        // Reads the first column of the first row; every query used here returns a single count
        // row.
        try (Cursor cursor = GalleryDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getReadableDatabase().query(sql)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void setupThenModelThenPeopleGridThenAlbumWhereThePersonIsNamed() throws Exception {
        Activity main = peopleTab(false);
        show(main, "people-setup");
        View accept = main.findViewById(R.id.peopleAccept);
        // Accept stays disabled until the checkbox is ticked.
        assertFalse(accept.isEnabled());
        main.findViewById(R.id.checkBox).performClick();
        // Cleared just before accepting, so any recorded event would have come from the accept.
        RecordingAnalytics.events.clear();
        accept.performClick();
        idle();
        assertTrue(SettingsActivity.isFaceRecognitionEnabled(main));
        assertEquals(List.of(), RecordingAnalytics.events); // the user has not allowed analytics
        // the model screen finds the face model, installed from its asset pack when the app started
        waitFor(() -> main.findViewById(R.id.list) != null);

        recogniseFaces(main);
        show(main, "people-grid");
        assertEquals(List.of("Face recognition: 100%"), texts(main, R.id.peopleDownloadPercent));
        assertEquals(List.of("People found: 2"), texts(main, R.id.peopleDownloadStatus));
        // Both new persons are named Unknown and hold three faces each.
        assertEquals(List.of("Unknown", "Unknown"), texts(main, R.id.name));
        assertEquals(List.of("3", "3"), texts(main, R.id.amount));

        find(main.getWindow().getDecorView(), R.id.peoplePhoto).get(0).performClick();
        Intent albumIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The album started for a person carries mode 2.
        assertEquals(2, albumIntent.getIntExtra("mode", 0));
        Activity album = AppStart.open(albumIntent);
        waitFor(() -> AppStart.thumbnailsShown(album, 3));
        show(album, "person-album");
        assertEquals("Unknown", album.getTitle().toString());
        find(album.getWindow().getDecorView(), R.id.thumbnail_preview).get(0).performClick();
        // Opening the first picture in the person's album starts the viewer.
        show(AppStart.open(shadowOf(album).getNextStartedActivityForResult().intent), "person-viewer");

        ((Toolbar) album.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_rename_person, 0);
        idle();
        // Every shown EditText in the dialog receives the new name.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0).stream().filter(v -> v instanceof EditText).forEach(v -> ((EditText) v).setText("Alice"));
        answerYes();
        // Waits for both the album title and the main grid to show the new name.
        waitFor(() -> album.getTitle().toString().equals("Alice") && texts(main, R.id.name).contains("Alice"));
        show(album, "person-named");
        assertEquals("Alice", album.getTitle().toString());
        // Sorted, because the test does not fix the order of the grid.
        assertEquals(List.of("Alice", "Unknown"), texts(main, R.id.name).stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void mergeJoinsTheSelectedPersons() throws Exception {
        Activity main = peopleTab(true);
        recogniseFaces(main);
        List<View> photos = find(main.getWindow().getDecorView(), R.id.peoplePhoto);
        Menu menu = ((Toolbar) main.findViewById(R.id.my_content_toolbar)).getMenu();
        // A long click starts a selection holding one person.
        photos.get(0).performLongClick();
        idle();
        menu.performIdentifierAction(R.id.menu_find_people, 0);
        // With one person selected, the merge is refused with a toast.
        assertEquals("Select at least two people to merge them", ShadowToast.getTextOfLatestToast());
        photos.get(1).performLongClick();
        idle();
        assertEquals("2", ((TextView) main.findViewById(R.id.toolbar_selectioncount)).getText().toString());
        // The worker's id before the merge, to show afterwards that the work was enqueued again.
        UUID worker = work(main).getId();
        menu.performIdentifierAction(R.id.menu_find_people, 0);
        idle();
        answerYes();
        // The merge adds 3 + 3 into one person of 6.
        waitFor(() -> texts(main, R.id.amount).equals(List.of("6")));
        show(main, "people-merged");
        assertEquals(List.of("6"), texts(main, R.id.amount));
        // Leaving out person 1, only one distinct person remains among the faces.
        assertEquals(1, count("SELECT COUNT(DISTINCT personId) FROM table_faces WHERE personId != 1"));
        assertNotEquals(worker, work(main).getId());
    }

    @Test
    public void modelDownloadOfUnknownSizeShowsNoProgressYet() throws Exception {
        FaceDownloadViewModel model = new FaceDownloadViewModel(AppStart.install(Files.createTempDirectory("none").toFile()));
        // The four-argument constructor is not public, so it is reached by reflection.
        Constructor<AssetPackState> state = AssetPackState.class.getDeclaredConstructor(String.class, int.class, long.class, long.class);
        state.setAccessible(true);
        // Both byte counts are 0, so no percentage can be worked out from them.
        model.assetPackListener.onStateUpdate(state.newInstance("assetpackfacenet", 2, 0L, 0L));
        idle();
        assertEquals(List.of(1, 0), List.of(model.statusLiveData.getValue(), model.progressLiveData.getValue()));
        // onCleared is called directly because no ViewModelStore owns this model to clear it.
        model.onCleared();
    }
}
