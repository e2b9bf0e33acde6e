/*
 * Tests the main screen's search suggestions and the results of a chosen suggestion. The first
 * test starts the app on a few pictures, adds a person with faces, a detected object group, a
 * search text and one past query to the database, then types into the search view. It checks the
 * suggestion rows, the bold prefix, a thumbnail, the results activity and the stored history. The
 * other tests prepare the database without an activity through twoMediaWithSearchTexts, then run
 * SearchThread synchronously on the test thread and idle the main looper to deliver its posted
 * results. twoMediaWithSearchTexts must run first, since it sets the adapter and handler fields
 * that suggest and the tests share.
 */
package rallavik.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnerex.rallavik.AppStart;
import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.gallery.DetectedObject;
import app.gallery.FaceDao;
import app.gallery.FaceMatch;
import app.gallery.FolderEntry;
import app.gallery.FolderInfo;
import app.gallery.Group;
import app.gallery.IdNameEntry;
import app.gallery.MediaFaceRecord;
import app.gallery.MediaItem;
import app.gallery.MediaRepository;

// Search from the main screen: suggestions while typing (SearchThread, SearchCursorAdapter) and a chosen query's results.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    private static File pictures(String... names) throws Exception {
        File folder = Files.createTempDirectory("search").toFile();
        for (String name : names) {
            // The red channel follows the name's length, so pictures differ: "Town/cafe.jpg" has
            // 13 characters and gets red 130.
            AppStart.picture(new File(folder, name), 64, 48, Color.rgb(name.length() * 10, 120, 200));
        }
        return folder;
    }

    private static List<String> rows(List<FaceMatch> results) {
        List<String> rows = new ArrayList<>();
        for (FaceMatch match : results) {
            // A row is the match's text and type joined by a space, e.g. "sunny 1".
            rows.add(match.text + " " + match.type);
        }
        return rows;
    }

    private static List<String> history(GalleryDatabase db) {
        List<String> keys = new ArrayList<>();
        // ORDER BY makes the list independent of insertion order.
        try (Cursor cursor = db.query("SELECT searchKey FROM table_search ORDER BY searchKey", null)) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        }
        return keys;
    }

    @Test
    public void typingSuggestsAndAChosenSuggestionShowsItsMediaAndEntersTheHistory() throws Exception {
        ContentActivity main = (ContentActivity) AppStart.start(pictures("Sunday/sunset-beach.jpg", "Sunday/dog.jpg", "Town/market.jpg", "Town/cafe.jpg"));
        GalleryDatabase db = GalleryDatabase.getInstance(main);
        int dog = 0, market = 0, cafe = 0;
        // The scan assigns the media ids, so they are looked up by display name.
        try (Cursor cursor = db.query("SELECT mediaId, displayName FROM table_all", null)) {
            while (cursor.moveToNext()) {
                switch (cursor.getString(1)) {
                    case "dog.jpg": dog = cursor.getInt(0); break;
                    case "market.jpg": market = cursor.getInt(0); break;
                    case "cafe.jpg": cafe = cursor.getInt(0); break;
                }
            }
        }
        FaceDao faces = db.faceDao();
        int sunny = (int) faces.insertPerson(new FolderEntry(0, "Sunny"));
        // Each of the three faces is put into Sunny's cluster, so the person has media behind the
        // suggestion.
        for (int id : new int[]{dog, market, cafe}) {
            MediaFaceRecord face = new MediaFaceRecord(id, 4, 4, 16, 16, null, 0, true, 0.5, false);
            face.clusterId = sunny;
            faces.insertFace(face);
        }
        faces.insertGroup(new Group(5, "plant", "sunflower", "", "", "", "Pflanze", "Sonnenblume", "", "", ""));
        // sunflower (group 5) is detected in market.jpg, so choosing it must find that one
        // picture.
        faces.insertDetections(Arrays.asList(new DetectedObject(market, 5, 8, 8, 20, 20)));
        faces.insertSearchText(new IdNameEntry(cafe, "sunlit terrace"));
        // The history starts with one entry, "sunrise".
        db.mediaSource().insertSearchQuery(new FolderInfo(0, "sunrise"));

        main.searchView.setIconified(false);
        main.searchView.setQuery("Sun", false); // typed with a capital, marked in bold all the same
        SearchCursorAdapter adapter = (SearchCursorAdapter) main.searchView.getSuggestionsAdapter();
        // The suggestions arrive from another thread, and the adapter stores the typed "Sun" in
        // lower case.
        AppStart.waitFor(() -> "sun".equals(adapter.query));
        // In the expected rows, the person gives type 1, the past query 0, the object group 2, the
        // search text 5, the album 4, the typed text itself 6, and the file name 3.
        // sunset-beach.jpg yields both the word sunset and the full name.
        assertEquals(Arrays.asList("sun 6", "sunday 4", "sunflower 2", "sunlit 5", "sunny 1", "sunrise 0", "sunset 3", "sunset-beach.jpg 3"), rows(adapter.results));
        View row = adapter.getView(1, null, new FrameLayout(main));
        TextView text = row.findViewById(R.id.text);
        StyleSpan bold = ((Spanned) text.getText()).getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals("sunday", text.getText().toString());
        // The span ends at 3, the length of "sun", so only the typed prefix is bold although the
        // row reads "sunday".
        assertEquals(3, ((Spanned) text.getText()).getSpanEnd(bold));
        ImageView thumbnail = row.findViewById(R.id.gridthumbnail);
        AppStart.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable); // the album's newest picture

        AutoCompleteTextView field = main.searchView.findViewById(R.id.search_src_text);
        // Position 2 is the third row, "sunflower 2".
        field.getOnItemClickListener().onItemClick(null, null, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(1, intent.getIntExtra("mode", 0));
        Activity results = AppStart.open(intent);
        AppStart.waitFor(() -> AppStart.thumbnailsShown(results, 1));
        AppStart.show(results, "search results");
        assertEquals(1, AppStart.find(results.getWindow().getDecorView(), R.id.thumbnail_preview).size());
        assertEquals("sunflower", results.getTitle().toString());
        // Choosing the suggestion adds "sunflower" to the history next to "sunrise"; the write is
        // asynchronous.
        AppStart.waitFor(() -> history(db).size() == 2);
        assertEquals(Arrays.asList("sunflower", "sunrise"), history(db));
    }

    private SearchCursorAdapter adapter;
    private Handler handler;

    private Application twoMediaWithSearchTexts() throws Exception {
        Application app = AppStart.install(Files.createTempDirectory("none").toFile());
        // With no activity started, the static context is set by hand for code that reads it.
        ContentActivity.appContext = app;
        MediaRepository repository = new MediaRepository(app);
        repository.insert(new MediaItem("b1", "sunny.png", 200, 0, "1", true, "Camera"));
        repository.insert(new MediaItem("b1", "tsunami.jpg", 100, 0, "2", true, "Camera"));
        FaceDao faces = GalleryDatabase.getInstance(app).faceDao();
        // findByMedia finds each inserted row, so its database id can carry the search text.
        faces.insertSearchText(new IdNameEntry(repository.dao.findByMedia("1", true).id, "old-town walk"));
        faces.insertSearchText(new IdNameEntry(repository.dao.findByMedia("2", true).id, "night_market"));
        // Album b2 has a name but no media in it.
        GalleryDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL("INSERT INTO table_buckets VALUES ('b2', 'Green Valley')");
        adapter = new SearchCursorAdapter(app, new MatrixCursor(new String[]{"_id", "term"}), new LinkedList<FaceMatch>());
        handler = new Handler(Looper.getMainLooper());
        return app;
    }

    private List<String> suggest(Application app, String query) {
        // run() rather than start() keeps the search on the test thread. Its results are posted to
        // the main-looper handler, and idle delivers them to the adapter.
        new SearchThread(query, app, handler, adapter).run();
        AppStart.idle();
        return rows(adapter.results);
    }

    @Test
    public void ftsQuotesDashAndUnderscorePrefixMatchesLeadNamesWithADotTrailWordsSplitAndNoResultOffersToAdd() throws Exception {
        Application app = twoMediaWithSearchTexts();
        // Queries containing '-' or '_' still find their text as one term.
        assertEquals(Arrays.asList("old-town 5"), suggest(app, "old-town"));
        assertEquals(Arrays.asList("night_market 5"), suggest(app, "night_market"));
        // tsunami matches "sun" inside the word. Words come before the file names that contain a
        // dot.
        assertEquals(Arrays.asList("sun 6", "sunny 3", "tsunami 3", "sunny.png 3", "tsunami.jpg 3"), suggest(app, "sun"));
        // Nothing matches, so the only row is the query itself, with type 7.
        assertEquals(Arrays.asList("xyz 7"), suggest(app, "xyz"));
        // the word of an empty album is offered with an icon, not with the thumbnail of a media that does not exist
        assertEquals(Arrays.asList("valley 4", "green valley 4"), suggest(app, "valley"));
        // The empty album's suggestion carries the item id -1, as there is no media to show.
        assertEquals(-1, adapter.results.get(0).item.id);
    }

    @Test
    public void theResultsOfANewerSearchCancelTheOlderOne() throws Exception {
        Application app = twoMediaWithSearchTexts();
        SearchThread older = new SearchThread("su", app, handler, adapter);
        SearchThread newer = new SearchThread("sun", app, handler, adapter);
        // Both searches are registered as pending in the order they were started, older first.
        adapter.pendingSearches.addAll(Arrays.asList(older, newer));
        newer.run();
        AppStart.idle();
        older.run();
        AppStart.idle();
        // The older search finished last, but its results did not replace the newer ones.
        assertEquals("sun", adapter.query);
        assertEquals(Collections.singletonList(newer), adapter.pendingSearches);
    }
}
