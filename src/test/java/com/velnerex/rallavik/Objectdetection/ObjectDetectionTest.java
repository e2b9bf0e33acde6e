/*
 * Exercises the object detection and text recognition workers on Robolectric by calling their
 * doWork. gallery copies the folder's MediaStore images into the app's repository and switches
 * both jobs on, fetchPack installs the detection asset pack, and run executes one worker and
 * returns its Result. Results are read back through rows, which flattens a query into
 * comma-separated columns and " | "-separated rows, and WorkManager state is read by unique name
 * through work. Together the tests check which boxes are kept, how try counts mark each picture,
 * how a spent time budget enqueues the next run, and when labels are imported again.
 */
package com.velnerex.rallavik.Objectdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.Worker;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.velnerex.rallavik.AppStart;
import com.velnerex.rallavik.SettingsActivity;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.Textrecognition.BackgroundWorkerTextrec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import app.gallery.MediaItem;
import app.gallery.MediaRepository;
import app.prefs.AppPreferences;

// The rules of object detection (and the picture states both workers share), run through the workers' doWork.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectDetectionTest {

    // the app's pack "assetpackdetect" (label i = hue step i of the stand-in), installed as the app fetches it
    static void fetchPack(Application app) {
        // AppStart.idle follows the fetch so its result is delivered before a worker looks for the
        // pack.
        AssetPackManagerFactory.getInstance(app).fetch(Collections.singletonList("assetpackdetect"));
        AppStart.idle();
    }

    /**
     * Unique work names of the detection and text recognition workers, in that order; the budget
     * test walks through both.
     */
    public static final String[] WORK = {"WorkID_Objectdetection", "WorkID_Textrecognition"};

    /**
     * Rows (1,1,1) and (2,3,3) give "1,1,1 | 2,3,3". An empty result gives "", and a SQL NULL is
     * appended as the text null.
     */
    public static String rows(Application app, String sql) {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = GalleryDatabase.getInstance(app).query(sql, null)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A comma goes before every column after the first, and " | " goes before a
                    // row's first column once anything has been written.
                    rows.append(i > 0 ? "," : rows.length() > 0 ? " | " : "").append(cursor.getString(i));
                }
            }
        }
        return rows.toString();
    }

    public static List<WorkInfo> work(Application app, String... names) {
        try {
            // Checked exceptions from the future are rethrown unchecked, so lambdas can call this
            // without a try block.
            return WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromUniqueWorkNames(names)).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // the folder's pictures in the database as the scanner puts them, both jobs switched on
    static Application gallery(File folder) {
        Application app = AppStart.install(folder);
        MediaRepository repository = new MediaRepository(app);
        // Each image's _id and _display_name become a MediaItem, inserted in the order the
        // resolver returns them.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name"}, null, null, null)) {
            while (cursor.moveToNext()) {
                repository.insert(new MediaItem("1", cursor.getString(1), cursor.getLong(0), 0, cursor.getString(0), true, "Test"));
            }
        }
        // Object detection is switched on through SettingsActivity.setObjectDetection, and text
        // recognition directly through its preference key.
        SettingsActivity.setObjectDetection(app, true);
        SettingsActivity.preferences.edit().putBoolean("textrecognition", true).apply();
        return app;
    }

    /**
     * doWork runs on its own thread while AppStart.waitFor polls result::isDone on the test
     * thread. result.get then returns the Result, or throws an ExecutionException if doWork threw.
     */
    static ListenableWorker.Result run(Application app, Class<? extends Worker> type) throws Exception {
        Worker worker = TestWorkerBuilder.from(app, type, Executors.newSingleThreadExecutor()).build();
        Future<ListenableWorker.Result> result = Executors.newSingleThreadExecutor().submit(worker::doWork);
        AppStart.waitFor(result::isDone);
        return result.get();
    }

    @Test
    public void keepsTheLargestBoxPerLabelAboveTheThresholdAndMarksEachPicture() throws Exception {
        File folder = Files.createTempDirectory("rules").toFile();
        // two red blocks (scores 0.53 and 0.35) and a green one (0.27, under 0.3); b.jpg is no picture
        AppStart.picture(new File(folder, "a.jpg"), 600, 400, Color.WHITE, new int[]{Color.RED, 0, 0, 320, 320}, new int[]{Color.RED, 368, 0, 576, 208},
                new int[]{Color.GREEN, 368, 224, 528, 384});
        // A file with a picture's name but text content, which cannot be decoded.
        Files.write(new File(folder, "b.jpg").toPath(), "no picture".getBytes());
        Application app = gallery(folder);
        fetchPack(app);
        // Both workers must report success even though b.jpg fails.
        assertEquals(ListenableWorker.Result.success(), run(app, BackgroundWorkerObjectDetection.class));
        assertEquals(ListenableWorker.Result.success(), run(app, BackgroundWorkerTextrec.class));
        // Only the 320x320 red block survives for a.jpg. The other red block (576-368 by 208-0, so
        // 208x208) is smaller with the same label 0, and the green block's score is under the
        // threshold.
        assertEquals("1,0,0,0,320,320", rows(app, "SELECT mediaId, labelId, x, y, width, height FROM table_detection"));
        // 0 pending, 1 done, 2 failed once (tried again after the pending ones), 3 failed twice (left)
        assertEquals("1,1,1 | 2,3,3", rows(app, "SELECT mediaId, objectdetectionTries, textrecognitionTries FROM table_computations"));
        // The two flags the tutorial test sets to mean the workers are done are expected on after
        // both runs.
        assertTrue(AppPreferences.preferences.getBoolean("sdm2ktgn2msk2k29gk12objectsuc", false));
        assertTrue(AppPreferences.preferences.getBoolean("d28hn2ibn2hgm129hn5zum43textzsuc", false));
    }

    @Test
    public void schedulesTheNextRunWhenItsBudgetIsSpent() throws Exception {
        File folder = Files.createTempDirectory("budget").toFile();
        // Plain white pictures: this test is about scheduling, not detections.
        AppStart.picture(new File(folder, "a.jpg"), 600, 400, Color.WHITE);
        AppStart.picture(new File(folder, "b.jpg"), 600, 400, Color.WHITE);
        Application app = gallery(folder);
        fetchPack(app);
        // 1 ms of the first 5 minutes left
        AppPreferences.setDetectionTime(app, 299_999);
        AppPreferences.setTextrecTime(app, 299_999);
        // Each worker enqueues its unique work, and the loop below then releases the first request
        // by id.
        BackgroundWorkerObjectDetection.scheduleWork(app, true);
        BackgroundWorkerTextrec.scheduleWork(app, true);
        for (String name : WORK) {
            // The first request's id is kept to tell it apart from the request the run enqueues.
            UUID first = work(app, name).get(0).getId();
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(first);
            // the run ends and the next one waits for the device's constraints
            BooleanSupplier next = () -> work(app, name).stream().anyMatch(info -> !info.getId().equals(first) && info.getState() == WorkInfo.State.ENQUEUED);
            AppStart.waitFor(next);
            // Checked again after waitFor, so a timeout fails with the work name as message.
            assertTrue(name, next.getAsBoolean());
        }
        // Starting from 299_999, any time spent in the run takes each stored time to at least
        // 300_000 ms, the 5 minutes.
        assertTrue(AppPreferences.getDetectionTime(app) >= 300_000 && AppPreferences.getTextrecTime(app) >= 300_000);
    }

    @Test
    public void importsTheLabelsWhenTheLanguageChanged() throws Exception {
        File folder = Files.createTempDirectory("labels").toFile();
        AppStart.picture(new File(folder, "a.jpg"), 600, 400, Color.WHITE);
        Application app = gallery(folder);
        // no pack yet: the worker fetches it, no labels, tried again later
        assertEquals(ListenableWorker.Result.retry(), run(app, BackgroundWorkerObjectDetection.class));
        // The failed run imported no labels.
        assertEquals("", rows(app, "SELECT labelName FROM table_labels"));
        // The pack is present now, so this run imports the labels; its Result is not checked.
        run(app, BackgroundWorkerObjectDetection.class);
        assertEquals("Apple,Apple,Fruit", rows(app, "SELECT labelName, labelNameForeign, subCategoryForeign0 FROM table_labels WHERE labelId=0"));
        // the same language: the labels stay as they are; another one: they are imported again
        GalleryDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL("UPDATE table_labels SET labelName='Apfel'");
        // Each later run needs a pending picture, so the tries are reset to 0 before it.
        String pending = "UPDATE table_computations SET objectdetectionTries=0";
        GalleryDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL(pending);
        run(app, BackgroundWorkerObjectDetection.class);
        // With the same default locale the hand-edited name survives, so the labels were not
        // imported again.
        assertEquals("Apfel", rows(app, "SELECT labelName FROM table_labels WHERE labelId=0"));
        // The default locale is saved and restored in finally so later tests in the same JVM keep
        // it.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMAN);
            GalleryDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL(pending);
            run(app, BackgroundWorkerObjectDetection.class);
        } finally {
            Locale.setDefault(locale);
        }
        // After the German run the imported value replaces the edit, so the labels were imported
        // again.
        assertEquals("Apple,Fruit", rows(app, "SELECT labelName, subCategory0 FROM table_labels WHERE labelId=0"));
    }
}
