package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.lifecycle.LiveData;

import com.velnerex.rallavik.Databaseroom.GalleryDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GalleryDatabaseTest {
    private GalleryDatabase db;
    private MediaRepository repository;

    @Before
    public void open() {
        // LiveData computes and delivers on the calling thread
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override public void executeOnDiskIO(Runnable runnable) { runnable.run(); }
            @Override public void postToMainThread(Runnable runnable) { runnable.run(); }
            @Override public boolean isMainThread() { return true; }
        });
        Context context = RuntimeEnvironment.getApplication();
        GalleryDatabase.INSTANCE = null; // not the database a test before this one left open
        db = GalleryDatabase.getInstance(context);
        repository = new MediaRepository(context);
    }

    @After
    public void close() {
        db.close();
        GalleryDatabase.INSTANCE = null;
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    static <T> T value(LiveData<T> live) {
        AtomicReference<T> result = new AtomicReference<>();
        live.observeForever(result::set);
        return result.get();
    }

    private MediaItem insert(String name, long date, String storeId) {
        repository.insert(new MediaItem("b1", name, date, 0, storeId, true, "Camera"));
        return repository.dao.findByMedia(storeId, true);
    }

    private int computations() {
        android.database.Cursor c = db.query("SELECT count(*) FROM table_computations", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void versionThreeMigratesAndPassesSchemaValidation() {
        MediaItem kept = insert("a.jpg", 100, "11");
        db.close();
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("gallerydatabase").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        raw.execSQL("ALTER TABLE table_position DROP COLUMN mapMarker");
        raw.setVersion(3);
        raw.close();
        GalleryDatabase.INSTANCE = null;
        db = GalleryDatabase.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(kept.id, db.computationDao().getItem(kept.id).id);
    }

    @Test
    public void mediaRowsLiveWithTheirBucketAndComputations() {
        MediaItem a = insert("a.jpg", 100, "11");
        repository.insertAll(Arrays.asList(new MediaItem("b1", "b.jpg", 200, 0, "12", true, "Camera"),
                new MediaItem("b1", "a.jpg", 100, 0, "11", true, "Camera")));
        assertEquals("a.jpg", a.displayName);
        assertEquals(2, computations());
        assertEquals(2, repository.dao.countInBucket("b1"));
        assertEquals("Camera", value(db.mediaDao().loadFolderName("b1")));

        repository.dao.updateCount(a.id, 5);
        assertEquals(5, repository.dao.findByMedia("11", true).count);
        assertNull(repository.dao.findByMedia("11", false));

        repository.dao.removeItems(Collections.singletonList(a));
        assertNull(repository.dao.getItem(a.id));
        assertEquals(1, computations());
        assertEquals(1, repository.dao.getAll().size());

        repository.dao.removeItems(repository.dao.getAll());
        repository.dao.deleteBucket("b1");
        assertEquals(0, repository.dao.countInBucket("b1"));
        assertNull(value(db.mediaDao().loadFolderName("b1")));
    }

    @Test
    public void screensReadPeopleLabelsSuggestionsAndPositions() {
        MediaItem[] m = {insert("beach1.jpg", 300, "21"), insert("beach2.jpg", 200, "22"), insert("city.jpg", 100, "23")};
        FaceDao faces = db.faceDao();
        int anna = (int) faces.insertDetection(new FolderEntry(0, "Anna"));
        int bob = (int) faces.insertDetection(new FolderEntry(0, "Bob"));
        for (MediaItem item : m) {
            MediaFaceRecord face = new MediaFaceRecord(item.id, 1, 2, 3, 4, null, 0, false, 0.5, false);
            face.clusterId = anna;
            faces.insertFace(face);
        }
        MediaFaceRecord bobFace = new MediaFaceRecord(m[0].id, 5, 5, 5, 5, null, 0, false, 0.5, false);
        bobFace.clusterId = bob;
        faces.insertFace(bobFace);
        List<MediaGroup> people = value(db.positionDao().observeFolders());
        assertEquals(1, people.size());
        assertEquals("Anna", people.get(0).name);
        assertEquals(3, people.get(0).id);

        faces.insertGroup(new Group(7, "dog", "animal", "", "", "", "Hund", "Tier", "", "", ""));
        faces.insertPersons(Arrays.asList(new DetectedObject(m[0].id, 7, 1, 1, 10, 10), new DetectedObject(m[1].id, 7, 2, 2, 20, 20)));
        List<PersonGroup> labels = value(db.positionDao().observeGroups());
        assertEquals("dog", labels.get(0).name);
        assertEquals(2, labels.get(0).id);
        assertEquals(Arrays.asList(m[0], m[1]), value(db.mediaDao().loadGroupItems("7")));

        faces.insertLink(new IdNameEntry(m[2].id, "old town square"));
        List<FaceMatch> found = db.settingsDao().queryCandidates("*town*", "%town%", 1);
        assertEquals(1, found.size());
        assertEquals(5, found.get(0).type);
        assertEquals(m[2].id, found.get(0).item.id);
        assertTrue(db.settingsDao().queryCandidates("*ann*", "%ann%", 1).stream().anyMatch(f -> f.type == 1 && f.text.equals("Anna")));

        faces.insertLabel(new Label(m[1].id, 48.1f, 11.5f, 0));
        List<MediaMarker> markers = value(db.mediaDao().observeFolders());
        assertEquals(1, markers.size());
        assertEquals(48.1, markers.get(0).getPosition().latitude, 1e-4);
        assertEquals(11.5, markers.get(0).getPosition().longitude, 1e-4);
        assertEquals(Collections.singletonList(m[1]), value(db.mediaDao().observeItemsInArea(48f, 11f, 49f, 12f)));
    }
}
