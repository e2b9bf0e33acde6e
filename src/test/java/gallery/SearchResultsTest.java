/*
 * Tests that GalleryViewModel in mode 1 finds the seeded media by their stored search text or
 * their file name, and, while geo search is on, also the photos whose label coordinates lie near a
 * place the geocoder resolves. Four items are written to the database before each test, each with
 * search text and, for three of them, a label with coordinates. The helper observes the view
 * model's LiveData until an answer with the expected count arrives and returns the names in the
 * order shown.
 */
package gallery;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;

import com.velnerex.rallavik.AppStart;
import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.gallery.FaceDao;
import app.gallery.IdNameEntry;
import app.gallery.Label;
import app.gallery.MediaItem;
import app.gallery.MediaRepository;

// The media a search (GalleryFragment mode 1) shows: by search text, name, and with geo search by the place's surroundings.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchResultsTest.PlaceGeocoder.class)
public class SearchResultsTest {
    // a geocoder that knows Lisbon, a town
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Replaces Geocoder in these tests: "Lisbon", and only that exact string, resolves to one
         * Address with locality Lisboa at 38.72, -9.14; every other name yields an empty list.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address lisbon = new Address(Locale.ROOT);
            lisbon.setLocality("Lisboa");
            lisbon.setLatitude(38.72);
            lisbon.setLongitude(-9.14);
            return name.equals("Lisbon") ? Collections.singletonList(lisbon) : Collections.<Address>emptyList();
        }
    }

    private Application app;

    @Before
    public void media() throws Exception {
        // An empty temporary folder, so the only media are the rows inserted below.
        app = AppStart.install(Files.createTempDirectory("none").toFile());
        // A static context set here for code that reads it during the search.
        ContentActivity.appContext = app;
        MediaRepository repository = new MediaRepository(app);
        FaceDao faces = GalleryDatabase.getInstance(app).faceDao();
        // Columns are name, an int that orders results (250, 200, 100 come out in that order),
        // search text, latitude and longitude; harbour.jpg and castle.jpg lie near the geocoded
        // point, lisbon-tram.jpg has no coordinates.
        Object[][] media = {{"harbour.jpg", 200, "old-town walk", 38.70f, -9.10f}, {"market-sunny.jpg", 300, "night_market", 52.5f, 13.4f},
                {"lisbon-tram.jpg", 250, "", 0f, 0f}, {"castle.jpg", 100, "", 38.71f, -9.13f}};
        for (Object[] m : media) {
            repository.insert(new MediaItem("b1", (String) m[0], (int) m[1], 0, (String) m[0], true, "Camera"));
            // The inserted item's id is read back to key its search text and label.
            int id = repository.dao.findByMedia((String) m[0], true).id;
            faces.insertSearchText(new IdNameEntry(id, (String) m[2]));
            // A zero latitude means no location, so lisbon-tram.jpg gets no label and can only
            // match by name.
            if ((float) m[3] != 0f) {
                faces.insertLabel(new Label(id, (float) m[3], (float) m[4], 0));
            }
        }
    }

    // the names of the media shown, once the search has answered with count of them
    private List<String> found(String query, int count) throws InterruptedException {
        List<String> names = new ArrayList<>();
        // A one-element array so the observer lambda can count answers.
        int[] answers = {0};
        // A new view model per query; its observer replaces the names on every answer.
        new GalleryViewModel(app, 1, query).itemsLiveData.observeForever(items -> {
            names.clear();
            for (MediaItem item : items) {
                names.add(item.displayName);
            }
            answers[0]++;
        });
        // Waits for an answer with the expected count, as an earlier answer may hold a different
        // list.
        AppStart.waitFor(() -> answers[0] > 0 && names.size() == count);
        return answers[0] > 0 ? names : null; // null: the search never answered
    }

    @Test
    public void searchTextWithDashOrUnderscoreAndNamesAreFoundAndACapitalFirstLetterMatchesTheStartOnly() throws Exception {
        assertEquals(Arrays.asList("harbour.jpg"), found("old-town", 1));
        assertEquals(Arrays.asList("market-sunny.jpg"), found("night_market", 1));
        // "sunny" appears only in the file name, not in the search text.
        assertEquals(Arrays.asList("market-sunny.jpg"), found("sunny", 1));
        // A capital first letter matches at the start, here of market-sunny.jpg, regardless of
        // case.
        assertEquals(Arrays.asList("market-sunny.jpg"), found("Market", 1));
        // The same letters with a capital first do not match in the middle of a name.
        assertEquals(Collections.emptyList(), found("Sunny", 0));
    }

    @Test
    public void withGeoSearchAPlaceNameAlsoFindsThePhotosTakenNearItNewestFirst() throws Exception {
        // lisbon-tram.jpg matches by name and the other two by their nearness to the geocoded
        // point, ordered 250, 200, 100.
        assertEquals(Arrays.asList("lisbon-tram.jpg", "harbour.jpg", "castle.jpg"), found("Lisbon", 3));
        // Called before SettingsActivity.preferences is edited on the next line.
        SettingsActivity.isSearchGeoEnabled(app);
        // commit writes synchronously, so the next search already sees geo search off.
        SettingsActivity.preferences.edit().putBoolean("searchgeo", false).commit();
        // Without geo search only the name match is left.
        assertEquals(Arrays.asList("lisbon-tram.jpg"), found("Lisbon", 1));
    }
}
