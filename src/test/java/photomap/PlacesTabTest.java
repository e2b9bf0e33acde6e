/*
 * Drives the places tab of the whole app under Robolectric with native graphics. Each test creates
 * pictures in a temporary folder, some with an EXIF position, starts the app on that folder, runs
 * the metadata collection and sets the "mapenabled" preference. It then checks what the
 * MapHostFragment shows in its R.id.fragment container: a MapFragment or a TextView message. The
 * map is inspected through reflection on its private clusterManager field. Places are compared as
 * sorted sets of "lat,lng" strings with three decimals. The last test skips the activity and
 * drives the database, view models and MarkerUpdateTask directly.
 */
package photomap;

import static com.velnerex.rallavik.MetadataCollector.MetadataCollectorTest.collectMetadata;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceManager;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.google.maps.android.clustering.ClusterManager;
import com.velnerex.rallavik.AppStart;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import app.gallery.Label;
import app.gallery.MediaItem;
import app.gallery.MediaMarker;
import app.gallery.MediaRepository;
import app.gallery.MediaScanner;
import app.gallery.MediaScannerTest;
import gallery.GalleryViewModel;

// The places tab: a map of the photos that have a place, or a message why there is none
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlacesTabTest {
    @Test
    public void theMapClustersThePhotosWithAPlaceAndFollowsThem() throws Exception {
        File folder = Files.createTempDirectory("places").toFile();
        AppStart.exif(AppStart.picture(new File(folder, "Trip/oldtown.jpg"), 40, 30, Color.RED), new double[] {59.325, 18.07});
        AppStart.exif(AppStart.picture(new File(folder, "Trip/harbour.jpg"), 40, 30, Color.BLUE), new double[] {59.33, 18.08});
        AppStart.exif(AppStart.picture(new File(folder, "Trip/rome.jpg"), 40, 30, Color.GREEN), new double[] {41.9, 12.5});
        // Neither Home picture has a position yet. plain.jpg gets the earliest modification time
        // of all files, and later.jpg gets one 86400000 ms (a day) after now, so the two sit at
        // both ends of the time order.
        AppStart.picture(new File(folder, "Home/plain.jpg"), 40, 30, Color.GRAY).setLastModified(MediaScannerTest.JULY_2023); // the oldest
        AppStart.picture(new File(folder, "Home/later.jpg"), 40, 30, Color.GRAY).setLastModified(System.currentTimeMillis() + 86400000); // the newest
        Activity main = AppStart.start(folder);
        collectMetadata(main.getApplication());
        // commit writes synchronously, so the map is already on when the places tab is first
        // selected.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("mapenabled", true).commit(); // in the settings
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Two visible markers are expected for three photos: one cluster marker for the two nearby
        // Stockholm photos and one single marker for Rome.
        AppStart.waitFor(() -> shown(main) instanceof MapFragment && markers(main, true).size() + markers(main, false).size() == 2);

        MapFragment map = (MapFragment) shown(main);
        // places(map) reads the clustering algorithm's items, not the drawn markers, so clustered
        // photos still count one by one; 18.07 prints as 18.070.
        assertEquals(places("59.325,18.070", "59.330,18.080", "41.900,12.500"), places(map));
        // a thumbnail at Rome, and a collage of the two Stockholm photos
        assertEquals("41.900,12.500", place(markers(main, false).get(0).getPosition()));
        // The marker's private icon field and the bitmap inside it are read by reflection, because
        // the marker offers no getter for its image.
        Bitmap collage = (Bitmap) field(field(markers(main, true).get(0), "icon"), "bitmap");
        // Each colour must match some pixel, so the collage must contain a piece of both the red
        // and the blue photo.
        assertTrue(shows(collage, Color.RED) && shows(collage, Color.BLUE));
        // The camera target after the first fit is kept, so later updates can be shown to leave
        // the camera alone.
        LatLng fitted = map.map.getCameraPosition().target;
        // a tap on the collage opens its two photos as the map items
        ((ClusterManager<?>) field(map, "clusterManager")).onMarkerClick(markers(main, true).get(0));
        Activity mapItems = AppStart.open(shadowOf(main).getNextStartedActivity());
        AppStart.waitFor(() -> AppStart.thumbnailsShown(mapItems, 2));
        assertEquals("Maps", mapItems.getTitle().toString());
        assertEquals(2, AppStart.find(mapItems.getWindow().getDecorView(), R.id.thumbnail_preview).size());

        // a photo deleted, one taken in New York: after the scan and the metadata work the map follows; the camera stays
        new File(folder, "Trip/harbour.jpg").delete();
        AppStart.exif(AppStart.picture(new File(folder, "Trip/newyork.jpg"), 40, 30, Color.YELLOW), new double[] {40.71, -74.0});
        MediaScanner.startScan(true, false);
        collectMetadata(main.getApplication());
        Set<String> now = places("59.325,18.070", "41.900,12.500", "40.710,-74.000");
        // Map updates arrive asynchronously after the scan and the metadata work, so the test
        // waits for the expected set before asserting.
        AppStart.waitFor(() -> places(map).equals(now));
        assertEquals(now, places(map));
        // An equal target shows the map did not fit its bounds again when its items changed.
        assertEquals(fitted, map.map.getCameraPosition().target);
        // at once the oldest and the newest photo get a place and rome.jpg a new version: markers at both ends, rome's updated
        SupportSQLiteDatabase db = GalleryDatabase.INSTANCE.getOpenHelper().getWritableDatabase();
        GalleryDatabase.INSTANCE.runInTransaction(() -> {
            db.execSQL("INSERT INTO table_position SELECT mediaId, 2.35, 48.85, 0 FROM table_all WHERE displayName = 'plain.jpg'");
            db.execSQL("INSERT INTO table_position SELECT mediaId, 151.2, -33.87, 0 FROM table_all WHERE displayName = 'later.jpg'");
            db.execSQL("UPDATE table_all SET refreshIndicator = 1 WHERE displayName = 'rome.jpg'");
        });
        Set<String> all = places("59.325,18.070", "41.900,12.500", "40.710,-74.000", "48.850,2.350", "-33.870,151.200");
        AppStart.waitFor(() -> places(map).equals(all));
        assertEquals(all, places(map));
        // The cluster items must now hold rome.jpg's new row, with count 1, not the old one.
        assertTrue(((ClusterManager<MediaMarker>) field(map, "clusterManager")).getAlgorithm().getItems().stream().anyMatch(marker -> marker.media.displayName.equals("rome.jpg") && marker.media.count == 1));

        // over the objects tab to the people tab and back: the map view is made anew, with all markers
        Object before = field(map, "clusterManager");
        tabs.getTabAt(2).select();
        tabs.getTabAt(3).select();
        AppStart.idle();
        // Two tabs away, the MapFragment object survives but its view has been destroyed.
        assertEquals(null, map.getView());
        tabs.getTabAt(1).select();
        // Returning must build a new cluster manager and fill it again with all five places.
        AppStart.waitFor(() -> field(map, "clusterManager") != before && places(map).size() == 5);
        assertEquals(all, places(map));
    }

    // without a map: while the places are read, with the map off in the settings, and with no place at all
    @Test
    public void fallbackScreens() throws Exception {
        File folder = Files.createTempDirectory("noplace").toFile();
        AppStart.picture(new File(folder, "Home/plain.jpg"), 40, 30, Color.GRAY);
        Activity main = AppStart.start(folder);
        // Right after start the metadata is not collected yet, so the collecting message shows.
        assertEquals(main.getString(R.string.places_collecting), placesTabText(main));
        collectMetadata(main.getApplication());
        // Collected, but the map is still off in the settings.
        assertEquals(main.getString(R.string.places_map_off), placesTabText(main));
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("mapenabled", true).commit();
        // The map is on, but no photo has a position. placesTabText reopens the tab each time, so
        // the new preference is read.
        assertEquals(main.getString(R.string.places_none), placesTabText(main));
    }

    // the map goes while the thumbnails of a collage still load: they arrive after it and change nothing
    @Test
    public void theMapGoesWhileACollageLoads() throws Exception {
        File folder = Files.createTempDirectory("leave").toFile();
        AppStart.exif(AppStart.picture(new File(folder, "Trip/oldtown.jpg"), 40, 30, Color.RED), new double[] {59.325, 18.07});
        AppStart.exif(AppStart.picture(new File(folder, "Trip/harbour.jpg"), 40, 30, Color.BLUE), new double[] {59.33, 18.08});
        Activity main = AppStart.start(folder);
        collectMetadata(main.getApplication());
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("mapenabled", true).commit();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // one task of the main looper at a time, up to the one that makes the collage's marker and starts its thumbnails
        for (int i = 0; i < 4000 && !(shown(main) instanceof MapFragment && field(shown(main), "clusterManager") != null
                && !((ClusterManager<?>) field(shown(main), "clusterManager")).getClusterMarkerCollection().getMarkers().isEmpty()); i++) {
            // An idle looper means the next step is running on another thread, so the loop waits 5
            // ms. Otherwise it runs exactly one task and never drains the queue, so tasks posted
            // after the cluster marker appears stay pending. At most 4000 rounds bound the wait.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // the map turned off: the message takes the map's place, as MapHostFragment.onResume does it, at once
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("mapenabled", false).commit();
        // commitNow swaps the fragment synchronously, before any pending collage task can run.
        shown(main).getParentFragmentManager().beginTransaction().replace(R.id.fragment, new PhotoGridFragment()).commitNow();
        // The sleep lets the background thumbnail loads finish and post their results. idle then
        // runs those results after the map is gone.
        Thread.sleep(1000);
        AppStart.idle();
        // The message is still there: the late thumbnails neither brought the map back nor failed.
        assertEquals(main.getString(R.string.places_map_off), ((TextView) shown(main).getView()).getText().toString());
    }

    // map items (gallery mode 7) are the photos MarkerUpdateTask gave a map marker; their places stay as they are
    @Test
    public void mapItemsAreThePhotosWithAMapMarker() throws Exception {
        // Installs the app without starting an activity.
        Application app = AppStart.install(Files.createTempDirectory("map").toFile());
        new MediaRepository(app).insertAll(Arrays.asList(new MediaItem("7", "a.jpg", 3000, 0, "1", true, "Trip"),
                new MediaItem("7", "b.jpg", 2000, 0, "2", true, "Trip"), new MediaItem("7", "c.jpg", 1000, 0, "3", true, "Trip")));
        // Gives each media id from 1 to 3 a Label with 50+id and 10+id. For id 1 that is 51 and
        // 11, read back at the end as "51.0 11.0".
        for (int id = 1; id <= 3; id++) {
            GalleryDatabase.getInstance(app).faceDao().insertLabel(new Label(id, 50 + id, 10 + id, 0));
        }
        PhotosViewModel photos = new PhotosViewModel(app);
        LiveData<List<MediaMarker>> stored = photos.repository.viewModelSource.observeMarkers();
        // observeForever keeps the LiveData active without a lifecycle owner, so its value is
        // loaded and updated.
        stored.observeForever(list -> { });
        GalleryViewModel gallery = new GalleryViewModel(app, 7, "");
        gallery.itemsLiveData.observeForever(list -> { });
        // The stored markers load asynchronously; subList below needs the list.
        AppStart.waitFor(() -> stored.getValue() != null);

        // The task runs synchronously on the first two markers. The gallery then lists exactly
        // their photos, newest first by the 3000 and 2000 values.
        new MarkerUpdateTask(photos, stored.getValue().subList(0, 2)).run();
        AppStart.waitFor(() -> names(gallery).equals("a.jpg,b.jpg"));
        assertEquals("a.jpg,b.jpg", names(gallery));
        assertEquals("Maps", gallery.nameLiveData.getValue());
        // A second run with only the third marker replaces the gallery's content rather than
        // adding to it: c.jpg alone.
        new MarkerUpdateTask(photos, stored.getValue().subList(2, 3)).run();
        AppStart.waitFor(() -> names(gallery).equals("c.jpg"));
        assertEquals("c.jpg", names(gallery));
        // All three positions are still there and unchanged, so the tasks touched only the map
        // markers.
        try (Cursor places = GalleryDatabase.INSTANCE.query("SELECT group_concat(latitude || ' ' || longitude, ', ') FROM table_position", null)) {
            places.moveToFirst();
            assertEquals("51.0 11.0, 52.0 12.0, 53.0 13.0", places.getString(0));
        }
    }

    /**
     * Returns null while no MapHostFragment is attached. The child found may be a MapFragment or a
     * message fragment.
     */
    private static Fragment shown(Activity main) {
        for (Fragment tab : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (tab instanceof MapHostFragment) {
                return tab.getChildFragmentManager().findFragmentById(R.id.fragment);
            }
        }
        return null;
    }

    // the user opens the places tab from the photos tab
    private static String placesTabText(Activity main) {
        // Tab 0 is selected first, with the looper idled after each switch, so the places tab is
        // entered anew and reads the current state.
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(0).select();
        AppStart.idle();
        tabs.getTabAt(1).select();
        AppStart.idle();
        return ((TextView) shown(main).getView()).getText().toString();
    }

    // the shown markers of clusters, or of single photos
    private static List<Marker> markers(Activity main, boolean clusters) {
        // Until the map fragment has its map, there is an empty list instead of a failure, so
        // waitFor conditions can poll safely.
        if (!(shown(main) instanceof MapFragment) || ((MapFragment) shown(main)).map == null) {
            return new ArrayList<>();
        }
        ClusterManager<?> manager = (ClusterManager<?>) field(shown(main), "clusterManager");
        // Markers not visible are left out, so only what the user would see is counted.
        return (clusters ? manager.getClusterMarkerCollection() : manager.getMarkerCollection()).getMarkers().stream()
                .filter(Marker::isVisible).collect(Collectors.toList());
    }

    // the places of the map's cluster items
    @SuppressWarnings("unchecked")
    private static Set<String> places(MapFragment map) {
        // A TreeSet ignores order, and two photos at the same rounded place count once.
        return ((ClusterManager<MediaMarker>) field(map, "clusterManager")).getAlgorithm().getItems().stream()
                .map(item -> place(item.getPosition())).collect(Collectors.toCollection(TreeSet::new));
    }

    private static String place(LatLng position) {
        // Locale.ROOT keeps the dot as decimal separator under any default locale: -74.0 prints as
        // "-74.000".
        return String.format(Locale.ROOT, "%.3f,%.3f", position.latitude, position.longitude);
    }

    private static Set<String> places(String... places) {
        return new TreeSet<>(Arrays.asList(places));
    }

    private static String names(GalleryViewModel gallery) {
        List<MediaItem> items = gallery.itemsLiveData.getValue();
        // Gives "" while the LiveData has no value yet, so polling conditions never see null.
        return items == null ? "" : items.stream().map(item -> item.displayName).collect(Collectors.joining(","));
    }

    private static boolean shows(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // A match is a sum of absolute channel differences under 40. A pixel (250,10,5)
                // against red (255,0,0) gives 5+10+5 = 20 and matches. (230,20,10) gives 25+20+10
                // = 55 and does not. This tolerates colour drift from encoding and scaling.
                if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color)) + Math.abs(Color.blue(pixel) - Color.blue(color)) < 40) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object field(Object object, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses. A
            // missing field fails the test as an AssertionError.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
