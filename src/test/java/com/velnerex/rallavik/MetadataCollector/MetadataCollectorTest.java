/*
 * Checks the metadata worker end to end on Robolectric. Pictures with EXIF places and dates are
 * written to a temporary folder, and the app is started so its scan enqueues the unique work
 * "WorkID_metadata". collectMetadata then releases that work and waits for it before the database
 * is read back. Videos get their place and date from ShadowMediaMetadataRetriever entries instead,
 * and the worker is run directly with TestWorkerBuilder. The rows helper flattens each joined
 * result row into one string with coordinates at four decimals, so the assertions compare plain
 * text.
 */
package com.velnerex.rallavik.MetadataCollector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.velnerex.rallavik.AppStart;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import app.gallery.MediaItem;
import app.gallery.MediaRepository;
import app.prefs.AppPreferences;

// The metadata worker: after a scan it reads each new item's place and date once
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MetadataCollectorTest {
    @Test
    public void afterTheScanTheWorkerStoresPlacesDatesAndSearchText() throws Exception {
        File folder = Files.createTempDirectory("metadata").toFile();
        AppStart.exif(AppStart.picture(new File(folder, "Trip/beach.jpg"), 40, 30, Color.RED), new double[] {59.33, 18.06}, ExifInterface.TAG_DATETIME_ORIGINAL, "2021:07:14 10:00:00");
        // a copy: the MediaStore knows no date taken, the EXIF date corrects the file's date
        AppStart.exif(AppStart.picture(new File(folder, "Trip/copied.jpg"), 40, 30, Color.BLUE), new double[] {-33.8688, 151.2093}, ExifInterface.TAG_DATETIME, "2022:01:02 12:00:00");
        File plain = AppStart.picture(new File(folder, "Home/plain.jpg"), 40, 30, Color.GRAY);
        Application app = AppStart.start(folder).getApplication();

        // The tables are read only after this returns, when every request of the metadata work has
        // finished.
        collectMetadata(app);
        // The map preference is expected to be allowed once the run is over.
        assertTrue(AppPreferences.isMapAllowed(app));
        // table_fuzzy is matched on its rowid equal to mediaId. The LEFT JOINs keep items that
        // have no position or fuzzy row, and ORDER BY displayName fixes the row order indexed
        // below.
        List<String> rows = rows("SELECT displayName, dateTaken, coordinateCollectionTries, latitude, longitude, fuzzyData FROM table_all AS a"
                + " JOIN table_computations USING (mediaId) LEFT JOIN table_position USING (mediaId) LEFT JOIN table_fuzzy AS f ON f.rowid = a.mediaId ORDER BY displayName");
        // EXIF "2021:07:14 10:00:00" is expected as UTC epoch milliseconds 1626256800000, with one
        // try, the place at four decimals and the day, month and weekday in the fuzzy text.
        assertEquals("beach.jpg 1626256800000 1 59.3300 18.0600 14.07.2021 July Wednesday", rows.get(0));
        // "2022:01:02 12:00:00" from TAG_DATETIME gives 1641124800000, which is 12:00 UTC on a
        // Sunday.
        assertEquals("copied.jpg 1641124800000 1 -33.8688 151.2093 02.01.2022 January Sunday", rows.get(1));
        // plain.jpg has no EXIF, so its expected date is the file's modification time cut to whole
        // seconds (1700000000123 would become 1700000000000), with 3 tries and a place of 0.0000
        // 0.0000. The fuzzy date depends on when the file was written, so it is matched only by
        // pattern.
        assertTrue(rows.get(2), rows.get(2).matches("plain.jpg " + plain.lastModified() / 1000 * 1000 + " 3 0.0000 0.0000 \\d\\d\\.\\d\\d\\.\\d{4} \\w+ \\w+"));
    }

    // ISO 6709 with an altitude; a date more than a day off replaces the stored one, one a few hours off does not
    @Test
    public void videoPlacesAndTheOneDayRuleOfTheDate() throws Exception {
        Application app = AppStart.install(Files.createTempDirectory("videos").toFile());
        // The media location permission is granted before the worker runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
        // A whole-second value, because video formats dates with a literal .000 millisecond part.
        long stored = 1600000000000L;
        long hour = 3600000L;
        // Both items are inserted with the same stored date. Only their metadata dates differ: 30
        // hours off for far and 2 hours off for near.
        MediaItem far = new MediaItem("7", "far.mp4", stored, 1000, "1", false, "Movies");
        MediaItem near = new MediaItem("7", "near.mp4", stored, 1000, "2", false, "Movies");
        new MediaRepository(app).insertAll(Arrays.asList(far, near));
        video(app, far, "+37.3-122.0+030.0/", stored + 30 * hour);
        video(app, near, "-33.8688+151.2093/", stored + 2 * hour);

        // doWork is called directly, so the rows are complete once it returns.
        assertEquals(ListenableWorker.Result.success(),
                TestWorkerBuilder.from(app, BackgroundWorkerMetadataCollector.class, Executors.newSingleThreadExecutor()).build().doWork());
        // far.mp4 takes the metadata date (stored + 108000000 ms) because it is more than a day
        // off, while near.mp4 keeps 1600000000000. The altitude +030.0 is dropped from far's
        // place.
        assertEquals(Arrays.asList("far.mp4 " + (stored + 30 * hour) + " 1 37.3000 -122.0000", "near.mp4 " + stored + " 1 -33.8688 151.2093"),
                rows("SELECT displayName, dateTaken, coordinateCollectionTries, latitude, longitude FROM table_all"
                        + " JOIN table_computations USING (mediaId) LEFT JOIN table_position USING (mediaId) ORDER BY displayName"));
        // getCoordinates is expected to read back the place the worker stored.
        assertArrayEquals(new double[] {37.3, -122.0}, far.getCoordinates(app), 1e-4);
    }

    // the metadata work the last scan enqueued runs: its constraints (battery not low) are met
    public static void collectMetadata(Application app) throws Exception {
        // First wait until the scan has enqueued the work. setAllConstraintsMet needs an existing
        // id, and allMatch on an empty list would be true at once.
        AppStart.waitFor(() -> metadataWork(app).stream().anyMatch(work -> work.getState() == WorkInfo.State.ENQUEUED));
        for (WorkInfo work : metadataWork(app)) {
            if (work.getState() == WorkInfo.State.ENQUEUED) {
                // Every enqueued request of the unique work is released, not only the first.
                WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
            }
        }
        // Finished covers succeeded, failed and cancelled, so callers check the outcome in the
        // tables.
        AppStart.waitFor(() -> metadataWork(app).stream().allMatch(work -> work.getState().isFinished()));
    }

    private static List<WorkInfo> metadataWork(Application app) {
        try {
            // Checked exceptions from Future.get are wrapped in AssertionError so the lambdas
            // handed to AppStart.waitFor can call this.
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork("WorkID_metadata").get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers the location and date with ShadowMediaMetadataRetriever for both the plain content
     * URI and its setRequireOriginal form, so either URI yields them. For example, stored + 30
     * hours (1600108000000) is formatted as 20200914T182640.000Z.
     */
    private static void video(Application app, MediaItem item, String location, long date) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'.000Z'", Locale.ROOT); // in UTC, as a device gives it
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Uri uri : new Uri[] {item.getContentUri(), MediaStore.setRequireOriginal(item.getContentUri())}) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_LOCATION, location);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DATE, utc.format(date));
        }
    }

    // the rows as text; columns 3 and 4 are a place, to four decimals
    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // Reads through the static GalleryDatabase.INSTANCE instead of a context.
        try (Cursor cursor = GalleryDatabase.INSTANCE.query(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder(cursor.getString(0));
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    // Columns 3 and 4 go through getFloat and %.4f, so 59.33 prints as 59.3300 and
                    // -122.0 as -122.0000. Every other column is appended as getString gives it,
                    // after a space.
                    row.append(' ').append(i == 3 || i == 4 ? String.format(Locale.ROOT, "%.4f", cursor.getFloat(i)) : cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
