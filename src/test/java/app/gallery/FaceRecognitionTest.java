/*
 * Builds a fresh app over an empty folder, with a grouper and a worker bound to that app's
 * database, then stores faces whose embeddings sit at chosen cosine distances from a reference
 * face. It checks how the worker splits neighbours into close and loose, how it sizes the
 * neighbour limit, and how the grouper assigns persons. The grouper's DAO is the store every test
 * shares: faces and persons are inserted through it and read back in insertion order. One test
 * instead runs the whole worker on six media rows that have no files and reads their retry
 * counters.
 */
package app.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import androidx.preference.PreferenceManager;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.velnerex.rallavik.AppStart;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.Facerecognition.BackgroundWorkerFacerec;
import com.velnerex.rallavik.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

// The rules by which BackgroundWorkerFacerec and FaceGrouper group faces into persons (incremental DBSCAN over the
// cosine distance of the embeddings): close and loose neighbours, the growing neighbour limit, noise person 1, merges.
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest {
    Context app;
    FaceGrouper grouper;
    BackgroundWorkerFacerec worker;
    List<MediaFaceRecord> faces = new ArrayList<>();

    @Before
    public void database() throws Exception {
        // The temporary folder is empty, so the six media rows inserted below have no files behind
        // them.
        app = AppStart.install(Files.createTempDirectory("empty").toFile());
        grouper = new FaceGrouper(app);
        worker = TestWorkerBuilder.from(app, BackgroundWorkerFacerec.class, Executors.newSingleThreadExecutor()).build();
        // Person 1 is created before any face, so faces given person 1 as noise have a person row
        // from the start.
        grouper.dao.insertPerson(new FolderEntry(1, "dklqiufkqo191ukfl1ms"));
        for (int i = 0; i < 6; i++) {
            // One media row for each of the names p0.png to p5.png gives the faces media to belong
            // to.
            new MediaRepository(app).insert(new MediaItem("b", "p" + i + ".png", i, 0, "" + i, true, "Bucket"));
        }
    }

    // a face of picture media whose embedding lies at the given cosine distance from the embedding (1, 0, ...)
    MediaFaceRecord face(int media, double distance, int person, boolean guess) {
        // 2048 bytes hold 512 floats; only the first two are written and the rest stay zero, so
        // the vector's length comes only from those two.
        ByteBuffer embedding = ByteBuffer.allocate(2048);
        // The components are (1-d, sqrt(1-(1-d)^2)), a unit vector whose dot product with (1, 0,
        // ...) is 1-d; for d = 0.2 that is (0.8, 0.6), so the cosine distance comes out as 0.2.
        embedding.putFloat((float) (1 - distance)).putFloat((float) Math.sqrt(1 - (1 - distance) * (1 - distance)));
        MediaFaceRecord face = new MediaFaceRecord(media, 0, 0, 10, 10, embedding.array(), 0, guess, 1, true);
        // The person is set before the insert, so the stored row carries it.
        face.clusterId = person;
        // The key from the insert is kept so that persons() can order faces by when they were
        // made.
        face.key = (int) grouper.dao.insertFace(face);
        // Every face made also joins the list that the worker and grouper receive as the full face
        // set.
        faces.add(face);
        return face;
    }

    int person(String name) {
        // Returns the id the insert reports, which the tests then use as a face's person.
        return (int) grouper.dao.insertPerson(new FolderEntry(0, name));
    }

    // the face model is installed and the user has allowed face recognition
    void recognitionAllowed() throws Exception {
        // The fetch is followed by an idle of the main looper so that whatever it posted there
        // runs before the preferences are written.
        AssetPackManagerFactory.getInstance(app).fetch(List.of("assetpackfacenet"));
        AppStart.idle();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("permissionfacerec", true).putBoolean("facerecognition", true).commit();
        SettingsActivity.initPreferences(app); // as the app does on start, on the main thread
    }

    List<Integer> tries() {
        List<Integer> tries = new ArrayList<>();
        // Reads facerecognitionTries straight from the table, one value per row of
        // table_computations.
        try (Cursor cursor = GalleryDatabase.getInstance(app).getOpenHelper().getReadableDatabase().query("SELECT facerecognitionTries FROM table_computations")) {
            while (cursor.moveToNext()) tries.add(cursor.getInt(0));
        }
        return tries;
    }

    List<BackgroundWorkerFacerec.Candidate> near(MediaFaceRecord... neighbours) {
        List<BackgroundWorkerFacerec.Candidate> candidates = new ArrayList<>();
        // Each given face becomes a candidate at distance 0.1, inside the close range of 0.22.
        for (MediaFaceRecord face : neighbours) candidates.add(worker.new Candidate(face, 0.1));
        return candidates;
    }

    // person of each stored face, in the order the faces were made
    List<Integer> persons() {
        // Sorting by key gives insertion order, whatever order getAllFaces returns the faces in.
        return grouper.dao.getAllFaces().stream().sorted((a, b) -> a.key - b.key).map(f -> f.clusterId).collect(Collectors.toList());
    }

    // the six pictures are gone from the device: each fails once (to be tried again), and six failures end the run
    @Test
    public void picturesThatCannotBeReadAreLeftForALaterTryAfterSixFailures() throws Exception {
        recognitionAllowed();
        // doWork runs on its own thread and is awaited with get, so any exception it throws
        // surfaces in the test.
        ListenableWorker.Result result = Executors.newSingleThreadExecutor().submit(worker::doWork).get();
        assertEquals(ListenableWorker.Result.success(), result);
        // One counter per media row, so six values are expected.
        assertEquals(List.of(2, 2, 2, 2, 2, 2), tries());
    }

    @Test
    public void closeNeighboursLieWithin022AndLooseOnesWithin038() {
        MediaFaceRecord self = face(1, 0, 1, true);
        face(2, 0.2, 1, true);
        face(3, 0.3, 1, true);
        face(4, 0.5, 1, true);
        // The face itself at distance 0 and the one at 0.2 fall under 0.22 and are close; 0.3 lies
        // between 0.22 and 0.38 and is loose; 0.5 is beyond both and is dropped.
        BackgroundWorkerFacerec.MatchSet neighbours = worker.findNeighbors(self, faces);
        assertEquals(List.of(1, 2), neighbours.closeMatches.stream().map(c -> c.face.mediaId).collect(Collectors.toList()));
        assertEquals(List.of(3), neighbours.looseMatches.stream().map(c -> c.face.mediaId).collect(Collectors.toList()));
        // The loose candidate keeps its measured distance.
        assertEquals(0.3, neighbours.looseMatches.get(0).distance, 0.001);
    }

    @Test
    public void aFaceNeedsSixCloseNeighboursAndMoreOnceItsPersonHasMoreThan70Faces() {
        // Every list entry is this same face of person 5, so a list of size n counts as n faces of
        // that person.
        MediaFaceRecord face = new MediaFaceRecord(1, 0, 0, 10, 10, null, 0, false, 1, true);
        face.clusterId = 5;
        int[] limits = new int[3];
        int i = 0;
        for (int size : new int[]{10, 100, 300}) {
            // Sizes 10, 100 and 300 give limits 6, 10 and 15: the base of 6 holds up to 70 faces,
            // and the limit grows beyond that.
            limits[i++] = worker.computeMatchLimit(Collections.nCopies(size, face), face);
        }
        assertArrayEquals(new int[]{6, 10, 15}, limits);
    }

    @Test
    public void facesStayNoiseUntilThreeUnconfirmedNeighboursFormANewPerson() {
        MediaFaceRecord first = face(1, 0, 1, true);
        MediaFaceRecord second = face(2, 0, 1, true);
        // Two close neighbours, the face itself and the first face, fall short of three, so both
        // faces stay with person 1.
        grouper.assignFromNeighbors(second, faces, near(first, second), near());
        assertEquals(List.of(1, 1), persons());

        MediaFaceRecord third = face(3, 0, 1, true);
        // With three close neighbours and none of them confirmed, a new person is made and all
        // three faces move to it.
        grouper.assignFromNeighbors(third, faces, near(first, second, third), near());
        // The new person's id is not known beforehand, so it is read from the first face.
        int unknown = persons().get(0);
        assertEquals(List.of(unknown, unknown, unknown), persons());
        assertEquals("Unknown", grouper.dao.getPersonName(unknown));
    }

    @Test
    public void aCoreFaceMergesConfirmedPersonsIntoTheNamedOneAndLendsItToLooseNoise() {
        int alice = person("Alice");
        int unknown = person("Unknown");
        MediaFaceRecord core = face(1, 0, alice, false);
        MediaFaceRecord other = face(2, 0, unknown, false);
        face(3, 0, unknown, false); // not a neighbour: it goes with its person
        MediaFaceRecord loose = face(4, 0.3, 1, true);
        // The confirmed neighbours are the core, in Alice's person, and other, in Unknown's:
        // Unknown is merged into Alice, which takes face 3 with it, and the loose face at 0.3 is
        // given Alice as well.
        grouper.assignCluster(core, faces, new ArrayList<>(), new ArrayList<>(List.of(core, other)), worker.findNeighbors(core, faces).looseMatches);
        assertEquals(List.of(alice, alice, alice, alice), persons());
        // The merged person no longer has a name.
        assertEquals(null, grouper.dao.getPersonName(unknown));
        // The loose face's in-memory record now carries its distance of 0.3.
        assertEquals(0.3, loose.distance, 0.001);
    }

    @Test
    public void aNoiseCoreFaceWithoutConfirmedNeighboursStartsAPersonWithItsNeighbours() {
        MediaFaceRecord core = face(1, 0, 1, true);
        MediaFaceRecord neighbour = face(2, 0, 1, true);
        // The neighbour goes in the unconfirmed list and the confirmed list is empty, so there is
        // no person to join.
        grouper.assignCluster(core, faces, new ArrayList<>(List.of(neighbour)), new ArrayList<>(), near());
        // The new person's id is read from the neighbour's row.
        int unknown = persons().get(1);
        assertEquals(List.of(unknown, unknown), persons());
        // Both faces went in as guesses and come out confirmed.
        assertEquals(List.of(false, false), grouper.dao.getAllFaces().stream().map(f -> f.isGuess).collect(Collectors.toList()));
    }
}
