/*
 * Robolectric tests for the objects tab, drawn with native graphics. The first test writes three
 * pictures, starts the app, gives consent and waits until the pack screen gives way to the label
 * grid. It then drives WorkManager's test driver until all work is finished, checks the detection
 * and text rows in the database and the label counts, and opens a label's pictures and the viewer.
 * The second test feeds AssetPackState updates straight to the download screen's listener and
 * reads its texts. The third runs two ListUpdateTasks directly on the test thread.
 */
package app.detection.ui;

import static com.velnerex.rallavik.Objectdetection.ObjectDetectionTest.WORK;
import static com.velnerex.rallavik.Objectdetection.ObjectDetectionTest.rows;
import static com.velnerex.rallavik.Objectdetection.ObjectDetectionTest.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.WorkInfo;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.velnerex.rallavik.AppStart;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.viewpager.CardBrowser.CardsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gallery.MediaItem;
import app.gallery.PersonGroup;
import app.prefs.AppPreferences;

// The objects tab: consent, the pack screen, the label grid and the pictures of a label, with the workers it starts.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectsTabTest {
    /**
     * setDurationScale is a hidden static method of ValueAnimator, reached by reflection. A scale
     * of 0 makes every animator jump to its end.
     */
    @Before
    public void animationsOff() {
        // the pack screen's endless progress animation would keep the looper busy
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
    }

    // the device meets the workers' constraints until all their work is finished
    static boolean workFinished(Application app) {
        // An empty work list counts as finished. States come from the snapshot taken before the
        // constraints are released, so a worker freed in this call is still counted as unfinished;
        // callers poll it again through waitFor.
        boolean finished = true;
        for (WorkInfo info : work(app, WORK)) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(info.getId());
            }
            finished &= info.getState().isFinished();
        }
        return finished;
    }

    @Test
    public void acceptThenPackThenLabelsOpenTheirPictures() throws Exception {
        File folder = Files.createTempDirectory("objects").toFile();
        // The expected rows below read each array as a colour followed by the left, top, right and
        // bottom edges. The red block becomes x 32, y 32 and width 256 - 32 = 224; the blue one
        // becomes 544 - 320 = 224 wide and 352 - 96 = 256 high.
        AppStart.picture(new File(folder, "blocks.jpg"), 600, 400, Color.WHITE, new int[]{Color.RED, 32, 32, 256, 256}, new int[]{Color.BLUE, 320, 96, 544, 352});
        AppStart.picture(new File(folder, "red.jpg"), 600, 400, Color.WHITE, new int[]{Color.RED, 0, 0, 320, 320});
        // The double space in the description comes back as a single space in fuzzyData.
        AppStart.exif(AppStart.picture(new File(folder, "text.jpg"), 600, 400, Color.WHITE), null, ExifInterface.TAG_IMAGE_DESCRIPTION, "Harbour  opening hours");

        Activity main = AppStart.start(folder);
        Application app = main.getApplication();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pages slide
        AppStart.show(main, "objects-consent");
        // Nothing may be enqueued before consent.
        assertTrue(work(app, WORK).isEmpty());
        View accept = main.findViewById(R.id.agreebutton);
        // The accept button stays disabled until the text has been opened with the read button.
        assertFalse(accept.isEnabled());
        main.findViewById(R.id.read).performClick();
        assertTrue(accept.isEnabled());
        accept.performClick();
        AppStart.idle();
        assertTrue(SettingsActivity.isObjectDetectionEnabled(app) && SettingsActivity.isTextRecognitionEnabled(app));
        // Accepting turns on both settings and enqueues two work items under WORK.
        assertEquals(2, work(app, WORK).size());
        // the pack screen finds the pack, installed when the app started, and gives way to the label grid
        AppStart.waitFor(() -> AppStart.find(main.getWindow().getDecorView(), R.id.photo_recycler_view).size() == 1);
        // Repeating the condition as an assert makes the test fail with the actual count if
        // waiting ended without reaching it.
        assertEquals(1, AppStart.find(main.getWindow().getDecorView(), R.id.photo_recycler_view).size());
        AppStart.waitFor(() -> workFinished(app));
        // Label 0 is found in two pictures and label 8 in one, which matches the counts 2 and 1
        // awaited on the grid.
        assertEquals("blocks.jpg,0,32,32,224,224 | blocks.jpg,8,320,96,224,256 | red.jpg,0,0,0,320,320", rows(app,
                "SELECT displayName, labelId, x, y, width, height FROM table_detection JOIN table_all USING (mediaId) ORDER BY displayName, labelId"));
        assertEquals("text.jpg,Harbour opening hours", rows(app, "SELECT displayName, fuzzyData FROM table_fuzzy JOIN table_all ON mediaId=table_fuzzy.rowid"));
        AppStart.waitFor(() -> AppStart.texts(main, R.id.amount).equals(Arrays.asList("2", "1")));
        AppStart.show(main, "objects-grid");
        assertEquals("[Apple, Car] [2, 1]", AppStart.texts(main, R.id.title) + " " + AppStart.texts(main, R.id.amount));
        // All three pictures are counted, including text.jpg, which has no detection row.
        assertEquals("[" + app.getString(R.string.imagesamount) + ": 3]", AppStart.texts(main, R.id.filecount).toString());

        // The first label has a count of 2, so its album must show exactly two thumbnails. Mode 6
        // is the object mode of GalleryFragment.
        AppStart.find(main.getWindow().getDecorView(), R.id.image_view).get(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(6, intent.getIntExtra("mode", 0));
        Activity album = AppStart.open(intent);
        AppStart.waitFor(() -> AppStart.thumbnailsShown(album, 2));
        AppStart.show(album, "objects-album");
        List<View> pictures = AppStart.find(album.getWindow().getDecorView(), R.id.thumbnail_preview);
        assertEquals(2, pictures.size());
        // With no selection and no picking, a tap in GalleryFragment.openItem opens the viewer.
        pictures.get(0).performClick();
        AppStart.idle();
        assertEquals(CardsActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void packScreenShowsThePackStates() throws Exception {
        // An install with no pictures is enough here, since only the pack screen and the empty
        // grid are checked.
        Application app = AppStart.install(Files.createTempDirectory("none").toFile());
        AppPreferences.init(app);
        AppPreferences.preferences.edit().putBoolean("ap49gadfwergzqrwergawgfjkoiasdc", false).apply();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow builds the fragment's views at once, so the lookups below find them.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DetectionHostFragment()).commitNow();
        AppStart.idle();
        DetectionDownloadFragment screen = FragmentManager.findFragment(activity.findViewById(R.id.textBelow));
        // The constructor takes the pack name, status, bytes downloaded and total bytes. 50 of 200
        // bytes gives the 25% expected while downloading.
        Constructor<AssetPackState> state = AssetPackState.class.getDeclaredConstructor(String.class, int.class, long.class, long.class);
        state.setAccessible(true);
        List<String> shown = new ArrayList<>();
        screen.packListener.onStateUpdate(state.newInstance("assetpackdetect", 2, 0L, 0L)); // the size not known yet
        assertEquals("[0%]", AppStart.texts(activity, R.id.percenttext).toString());
        // Statuses follow AssetPackStatus: 0 unknown, 1 pending, 2 downloading, 3 transferring, 4
        // completed. Only the first four texts are compared; the effect of status 4 is checked
        // through isPackInstalled and the label grid.
        for (int status = 0; status <= 4; status++) {
            screen.packListener.onStateUpdate(state.newInstance("assetpackdetect", status, 50L, 200L));
            AppStart.idle();
            shown.add(AppStart.texts(activity, R.id.percenttext) + "" + AppStart.texts(activity, R.id.textBelow));
        }
        String wait = "[][" + app.getString(R.string.objwait) + "]";
        assertEquals(Arrays.asList(wait, wait, "[25%][" + app.getString(R.string.objdownload) + "]",
                "[][" + app.getString(R.string.objtransfer) + "]"), shown.subList(0, 4));
        assertTrue(AppPreferences.isPackInstalled(app));
        assertEquals(1, AppStart.find(activity.getWindow().getDecorView(), R.id.photo_recycler_view).size());
        // the grid's labels open the database in the background: open it in this test, not while the next one starts
        GalleryDatabase.INSTANCE.getOpenHelper().getWritableDatabase();
    }

    // labels that swap their counts, the sum of the counts unchanged, are shown in their new order
    @Test
    public void labelsThatSwapTheirCountsAreShownAnew() throws Exception {
        DetectionViewModel model = new DetectionViewModel(AppStart.install(Files.createTempDirectory("none").toFile()));
        DetectionViewModel.ResultCallback callback = new DetectionViewModel.ResultCallback(model);
        // Both lists sum to 3, so a check on the total alone would find nothing changed.
        new ListUpdateTask(callback, List.of(label(1, "Apple", 2), label(2, "Car", 1))).run();
        new ListUpdateTask(callback, List.of(label(2, "Car", 2), label(1, "Apple", 1))).run();
        assertEquals("Car", model.list.get(1).name);
    }

    /**
     * The label's count is passed as the last argument of the MediaItem, whose id and file name
     * are built from the label id and name.
     */
    static PersonGroup label(int id, String name, int count) {
        return new PersonGroup(id, name, null, new MediaItem(id, "b", name + ".jpg", 0, 0, "" + id, true, count));
    }
}
