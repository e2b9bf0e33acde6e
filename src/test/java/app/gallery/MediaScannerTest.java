/*
 * Starts the app over a temporary folder holding two pictures and a video, then reads the database
 * through raw SQL to check what the scan stored. It checks how the content observers follow
 * inserts, updates and deletes, and how leaving the main screen stops them while opening it again
 * scans once more. It then checks the rules beneath these: the date fallback, the batch sizes and
 * the commit threshold. MediaScanner keeps its state in static fields such as db, the handlers and
 * batchCount, which AppStart.install resets and some tests set directly. rows() joins each row's
 * columns with '|', so a single string compares a whole row.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;
import androidx.test.platform.app.InstrumentationRegistry;

import com.velnerex.rallavik.AppStart;
import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

// The scan of the MediaStore into the database and the observers that keep it current, run from the start of the app;
// then the rules they rest on.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaScannerTest {
    /**
     * Set as the last-modified time of both Camera pictures, so it is the date a picture with no
     * EXIF date falls back to.
     */
    public static final long JULY_2023 = 1689152400000L; // 2023-07-12 09:00 UTC
    /**
     * Older than the pictures' time, so the video sorts last under dateTaken DESC.
     */
    static final long DECEMBER_2022 = 1671523200000L; // 2022-12-20 08:00 UTC
    /**
     * Joins each media row to its album through bucketId and sorts newest first, so rows come in a
     * fixed order for comparison.
     */
    private static final String MEDIA = "SELECT displayName, dateTaken, isImage, refreshIndicator, bucketName FROM table_all JOIN table_buckets USING (bucketId) ORDER BY dateTaken DESC";

    // two pictures in Camera, one with a date taken and one without, and a video in Movies; the video's bytes are a
    // picture, so that Glide, which has no video decoder here, shows its thumbnail
    static File folder() throws Exception {
        File folder = Files.createTempDirectory("media").toFile();
        // The EXIF date differs from the file time, so the test can tell which of the two the scan
        // used.
        AppStart.exif(AppStart.picture(new File(folder, "Camera/taken.jpg"), 40, 30, Color.RED), null, ExifInterface.TAG_DATETIME_ORIGINAL, "2024:02:28 10:00:00").setLastModified(JULY_2023);
        AppStart.picture(new File(folder, "Camera/modified.jpg"), 40, 30, Color.BLUE).setLastModified(JULY_2023);
        AppStart.picture(new File(folder, "Movies/clip.mp4"), 40, 30, Color.GREEN).setLastModified(DECEMBER_2022);
        return folder;
    }

    static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // Queries through the instance already open, so a scan or getInstance must have set
        // INSTANCE first.
        try (Cursor cursor = GalleryDatabase.INSTANCE.query(sql, null)) {
            while (cursor.moveToNext()) {
                String row = cursor.getString(0);
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    // Each column after the first is appended after '|'; a null value appears as
                    // the text null through string concatenation.
                    row += "|" + cursor.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    static MediaItem item(String name) {
        // Searches every stored item by display name and returns null when none matches, which the
        // waitFor conditions rely on while the item is still missing.
        return MediaScanner.db.dao.getAll().stream().filter(item -> item.displayName.equals(name)).findFirst().orElse(null);
    }

    @Test
    public void scanReadsThePicturesAndTheVideoWithTheirAlbums() throws Exception {
        Activity main = AppStart.start(folder());
        // Parsed in the JVM's default time zone, giving the value expected for taken.jpg's
        // dateTaken.
        long taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse("2024:02:28 10:00:00").getTime();
        // taken.jpg comes first by its EXIF date, modified.jpg takes its file time, and the video
        // has isImage 0 and its own album, Movies.
        assertEquals(Arrays.asList("taken.jpg|" + taken + "|1|0|Camera", "modified.jpg|" + JULY_2023 + "|1|0|Camera", "clip.mp4|" + DECEMBER_2022 + "|0|0|Movies"), rows(MEDIA));
        // One computations row for each of the three scanned items.
        assertEquals(3, rows("SELECT * FROM table_computations").size());
        assertTrue(AppStart.thumbnailsShown(main, 3));
    }

    @Test
    public void addedChangedAndDeletedMediaReachTheDatabaseThroughTheObservers() throws Exception {
        File folder = folder();
        ContentResolver resolver = AppStart.start(folder).getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "added.jpg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Camera");
        values.put(MediaStore.MediaColumns.IS_PENDING, 1); // as camera apps add a picture: pending until it is written
        Uri added = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        AppStart.exif(AppStart.picture(new File(folder, "Camera/added.jpg"), 40, 30, Color.BLACK), null, ExifInterface.TAG_DATETIME_ORIGINAL, "2024:01:05 12:00:00");
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        // Clearing IS_PENDING after the file has been written is the change the observer has to
        // pick up.
        resolver.update(added, values, null, null);
        // waitFor keeps idling the main looper for up to 20 s, so the observer's background work
        // can complete.
        AppStart.waitFor(() -> item("added.jpg") != null);
        values = new ContentValues();
        values.put(MediaStore.MediaColumns.ORIENTATION, 90);
        // An orientation change is an update to an existing item, and the observer has to notice
        // it.
        resolver.update(item("taken.jpg").getContentUri(), values, null, null);
        AppStart.waitFor(() -> item("taken.jpg").count == 1);
        assertEquals(1, item("taken.jpg").count); // its thumbnail is loaded again
        resolver.delete(item("taken.jpg").getContentUri(), null, null);
        resolver.delete(item("clip.mp4").getContentUri(), null, null);
        AppStart.waitFor(() -> rows(MEDIA).size() == 2 && rows("SELECT bucketName FROM table_buckets").size() == 1); // the album goes after its media
        assertEquals(Arrays.asList("added.jpg", "modified.jpg"), rows("SELECT displayName FROM table_all ORDER BY dateTaken DESC"));
        // The added picture's date is its EXIF date, not its file time.
        assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse("2024:01:05 12:00:00").getTime(), item("added.jpg").date);
        assertEquals(Collections.singletonList("Camera"), rows("SELECT bucketName FROM table_buckets")); // the empty album left
    }

    @Test
    public void leavingTheMainScreenStopsTheObserversAndComingBackScansAgain() throws Exception {
        File folder = folder();
        Activity main = AppStart.start(folder);
        // The observer threads are taken while the screen is up, so they can be joined after it is
        // gone.
        Thread images = MediaScanner.imageHandler.getLooper().getThread();
        Thread videos = MediaScanner.videoHandler.getLooper().getThread();
        main.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        // Each join waits at most 2 s; the assert below fails if either thread is still running
        // after that.
        images.join(2000);
        videos.join(2000);
        assertFalse(images.isAlive() || videos.isAlive());
        // Added while no observer runs, so only a new scan can find it.
        AppStart.picture(new File(folder, "Camera/later.jpg"), 40, 30, Color.BLACK);
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION); // storage alone is enough
        AppStart.open(new Intent(main, ContentActivity.class));
        // Waits both for the new picture and for an image handler to exist again, which shows the
        // observers were set up again.
        AppStart.waitFor(() -> item("later.jpg") != null && MediaScanner.imageHandler != null);
        assertTrue(MediaScanner.imageHandler.getLooper().getThread().isAlive());
    }

    @Test
    public void aScanRefusedForWantOfPermissionLetsTheNextOneRun() throws Exception {
        Activity main = AppStart.open(new Intent(AppStart.install(folder()), ContentActivity.class));
        MediaScanner.startScan(false, false); // as a thumbnail that fails to load does
        // Gives the refused scan a second in the background before permission is granted.
        Thread.sleep(1000);
        // Granting at the prompt starts a scan, which must not be held back by the refused one.
        AppStart.grantAtPrompt(main);
        AppStart.waitFor(() -> rows(MEDIA).size() == 3);
        assertEquals(3, rows(MEDIA).size());
    }

    @Test
    public void dateTakenFallsBackToTheModifiedThenTheAddedDate() {
        // A non-zero date taken wins as it is: JULY_2023 comes back unchanged, not the 1 or 2
        // given as the other dates.
        assertEquals(JULY_2023, MediaScanner.resolveDateTaken(JULY_2023, 1, 2));
        // With no date taken, the modified time in seconds is multiplied back to milliseconds.
        assertEquals(JULY_2023, MediaScanner.resolveDateTaken(0, JULY_2023 / 1000, DECEMBER_2022 / 1000));
        // With both earlier dates 0, the added time in seconds is used, times 1000.
        assertEquals(DECEMBER_2022, MediaScanner.resolveDateTaken(0, 0, DECEMBER_2022 / 1000));
    }

    @Test
    public void insertBatchesGrowFrom31To15000AndDeletionsAreCommittedPast500() throws Exception {
        Application app = AppStart.install(Files.createTempDirectory("empty").toFile());
        List<Integer> inserted = new ArrayList<>();
        // The repository only records the size of each batch instead of writing it, so the test
        // checks only where the flushes happen.
        MediaScanner.db = new MediaRepository(app) {
            @Override
            public synchronized void insertAll(List<MediaItem> elements) {
                inserted.add(elements.size());
            }
        };
        // batchCount 0 starts the batches at their smallest size.
        MediaScanner.batchCount = 0;
        LinkedList<MediaItem> batch = new LinkedList<>();
        for (int i = 0; i < 63; i++) {
            batch.add(new MediaItem("b", "x.jpg", 0, 0, "" + i, true, "Album"));
            // 63 single additions flush twice: at 31 items, then at 32 more.
            MediaScanner.flushIfFull(batch, false);
        }
        // batchCount 20 raises the threshold far enough that 15000 items flush in a single call.
        MediaScanner.batchCount = 20;
        batch = new LinkedList<>(Collections.nCopies(15000, new MediaItem()));
        MediaScanner.flushIfFull(batch, false);
        assertEquals(Arrays.asList(31, 32, 15000), inserted);

        // insert is not overridden, so this row really is stored, together with its album b.
        MediaScanner.db.insert(new MediaItem("b", "x.jpg", 0, 0, "1", true, "Album"));
        List<MediaItem> gone = new ArrayList<>(Collections.nCopies(500, MediaScanner.db.dao.getAll().get(0)));
        LinkedList<String> albums = new LinkedList<>(Collections.singletonList("b"));
        // 500 deletions are not past the threshold, so nothing is committed and the row stays.
        MediaScanner.commitBatch(gone, albums, false);
        assertEquals(1, rows(MEDIA).size());
        gone.add(gone.get(0));
        // The 501st deletion crosses 500: the row and its album, now empty, are both removed.
        MediaScanner.commitBatch(gone, albums, false);
        assertEquals(0, rows("SELECT * FROM table_all").size() + rows("SELECT * FROM table_buckets").size());
    }
}
