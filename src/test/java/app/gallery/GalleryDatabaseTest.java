/*
 * Opens the app's Room database afresh for each test, stores a media row, then rewrites the
 * database file by hand to an older schema and checks that reopening keeps the row. Clearing
 * GalleryDatabase.INSTANCE before and after each test makes getInstance build a new database
 * instead of returning the cached one.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnerex.rallavik.Databaseroom.GalleryDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryDatabaseTest {
    private GalleryDatabase db;
    private MediaRepository repository;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        // Without this, getInstance could hand back an instance an earlier test closed.
        GalleryDatabase.INSTANCE = null; // not the database a test before this one left open
        db = GalleryDatabase.getInstance(context);
        repository = new MediaRepository(context);
    }

    @After
    public void close() {
        db.close();
        // Closing first and then clearing the singleton leaves the next test nothing open to
        // inherit.
        GalleryDatabase.INSTANCE = null;
    }

    @Test
    public void versionThreeMigratesAndPassesSchemaValidation() {
        repository.insert(new MediaItem("b1", "a.jpg", 100, 0, "11", true, "Camera"));
        MediaItem kept = repository.dao.findByMedia("11", true);
        // Room's connection is closed before the raw open, so the file is not held by two
        // connections at once.
        db.close();
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("gallerydatabase").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Dropping mapMarker and setting version 3 make the file look like a version 3 database,
        // so the next getInstance has to migrate it.
        raw.execSQL("ALTER TABLE table_position DROP COLUMN mapMarker");
        raw.setVersion(3);
        raw.close();
        // The singleton still holds the closed instance and must be cleared so that the migration
        // runs.
        GalleryDatabase.INSTANCE = null;
        db = GalleryDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The row stored before the downgrade is found by the same id after the migration.
        assertEquals(kept.id, db.mediaDao().getItem(kept.id).id);
    }
}
