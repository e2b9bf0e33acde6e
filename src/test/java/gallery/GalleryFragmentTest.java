/*
 * Robolectric tests that start the gallery from an installed copy of the test pictures and drive
 * its grids through real taps, long clicks, menu items and dialogs. The static helpers locate the
 * GalleryFragment of an activity, turn its adapter's current list into readable row labels and
 * reach the view holder of a named item, so assertions compare plain strings. Screens started for
 * a result are opened by hand from the shadow's recorded intent, and results are relayed backwards
 * with receiveResult, because the test runner does not chain activities on its own. The last tests
 * drive HeaderInsertTask and GalleryViewModel directly.
 */
package gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MediatorLiveData;

import com.google.android.material.tabs.TabLayout;
import com.velnerex.rallavik.AppStart;
import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.MainActivity;
import com.velnerex.rallavik.MainActivitySh;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.ToSActivity;
import com.velnerex.rallavik.viewpager.CardBrowser.CardsActivity;
import com.velnerex.rallavik.viewpager.Detectionsbrowser.ActivityFotobrowserDetections;
import com.velnerex.rallavik.viewpager.Gallyerbrowser.ActivityFotobrowserAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import app.gallery.MediaItem;
import app.gallery.MediaRepository;
import app.gallery.MediaScannerTest;
import session.MediaCheckTaskService;

// The photos tab, an album opened from the albums tab, sharing and deleting a selection, and picking for another app,
// each run from the start of the app on the test pictures; then the rules they rest on.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFragmentTest {

    /**
     * Returns the first GalleryFragment among the activity's support fragments, or null when the
     * activity holds none.
     */
    static GalleryFragment grid(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) {
                return (GalleryFragment) fragment;
            }
        }
        return null;
    }

    // the file names, and "# " with the week for a header
    static List<String> rows(List<MediaItem> items, Context context) {
        // One label per list entry, so an index into the result is also an index into the items.
        List<String> rows = new ArrayList<>();
        for (MediaItem item : items) {
            rows.add(item.isRowMarker() ? "# " + item.getWeekRange(context) : item.displayName);
        }
        return rows;
    }

    static MediaItem item(GalleryFragment grid, String name) {
        // Finds the item by the position of its name among the row labels, which lines up with the
        // adapter's list because rows keeps one label per entry.
        return grid.adapter.differ.getCurrentList().get(rows(grid.adapter.differ.getCurrentList(), null).indexOf(name));
    }

    static PhotoAdapter.PhotoViewHolder holder(GalleryFragment grid, String name) {
        // Looks up the holder at the item's adapter position in the RecyclerView, so the named
        // item must be laid out on screen.
        return (PhotoAdapter.PhotoViewHolder) grid.recyclerView.findViewHolderForAdapterPosition(grid.adapter.differ.getCurrentList().indexOf(item(grid, name)));
    }

    static View cell(Activity main, String album) {
        // Matches album_name text views by their text and returns the parent, the clickable cell;
        // null while the album is not shown yet, which lets waitFor poll it.
        return AppStart.find(main.getWindow().getDecorView(), R.id.album_name).stream()
                .filter(name -> ((TextView) name).getText().toString().equals(album)).map(name -> (View) name.getParent()).findFirst().orElse(null);
    }

    // the albums tab, then a tap on the album's cell
    static Activity openAlbum(Activity main, String name, int count) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        // The albums tab fills in after the switch, so the cell is polled for before it is
        // clicked.
        AppStart.waitFor(() -> cell(main, name) != null);
        cell(main, name).performClick();
        // The album screen is started for a result, and its intent is taken from the main shadow
        // and opened here.
        Activity album = AppStart.open(shadowOf(main).getNextStartedActivityForResult().intent);
        // The album grid loads asynchronously; waiting for count thumbnails makes the returned
        // activity ready for holder lookups.
        AppStart.waitFor(() -> AppStart.thumbnailsShown(album, count));
        return album;
    }

    @Test
    public void photosTabShowsEveryItemNewestFirstUnderItsWeek() throws Exception {
        File folder = AppStart.copyOfTestPictures();
        // A picture written under a video file name and dated July 2023, so it lands in the same
        // week as beach.jpg and shows the video badge.
        AppStart.picture(new File(folder, "Camera/clip.mp4"), 40, 30, Color.GREEN).setLastModified(MediaScannerTest.JULY_2023);
        Activity main = AppStart.start(folder);
        GalleryFragment photos = grid(main);
        // Three weeks give three header rows, each ahead of its items, newest week first.
        assertEquals(Arrays.asList("# 26.02 - 03.03.2024", "city.jpg", "# 10.07 - 16.07.2023", "beach.jpg", "clip.mp4", "# 19.12 - 25.12.2022", "portrait.jpg"),
                rows(photos.adapter.differ.getCurrentList(), main));
        // One header_text view per header row, matching the three weeks above.
        assertEquals(3, AppStart.find(main.getWindow().getDecorView(), R.id.header_text).size());
        assertSame(photos.adapter.videoIcon, holder(photos, "clip.mp4").typeBadge.getDrawable()); // the video badge
        // A photo's badge is a BitmapDrawable that holds no bitmap, so nothing is drawn over it.
        assertNull(((BitmapDrawable) holder(photos, "beach.jpg").typeBadge.getDrawable()).getBitmap());

        // A plain tap outside pick mode opens the card viewer at the tapped item.
        holder(photos, "beach.jpg").thumbnail.performClick();
        Intent viewer = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CardsActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the item's database id, not its grid position.
        assertEquals(item(photos, "beach.jpg").id, viewer.getIntExtra("startMediaId", 0));
        // A long click selects; the badge refresh comes after the selection change, hence the
        // wait.
        holder(photos, "city.jpg").thumbnail.performLongClick();
        AppStart.waitFor(() -> holder(photos, "city.jpg").markBadge.getDrawable() == photos.adapter.markedIcon);
        assertTrue(photos.viewModel.isSelected(item(photos, "city.jpg").id));
        assertSame(photos.adapter.markedIcon, holder(photos, "city.jpg").markBadge.getDrawable());
    }

    @Test
    public void anAlbumOpensFromTheAlbumsTabAndBackLeavesTheSelectionFirst() throws Exception {
        Activity main = AppStart.start(AppStart.copyOfTestPictures());
        // The albums tab lives in the main screen, so its cells are read from main's window after
        // the album has opened.
        Activity album = openAlbum(main, "Camera", 2);
        List<String> cells = new ArrayList<>();
        // Each album_count view sits in a cell next to its album_name, giving labels like "Camera
        // 2".
        for (View count : AppStart.find(main.getWindow().getDecorView(), R.id.album_count)) {
            cells.add(((TextView) ((View) count.getParent()).findViewById(R.id.album_name)).getText() + " " + ((TextView) count).getText());
        }
        // Recent counts all three items, Camera two and Family one.
        assertEquals(Arrays.asList("Recent 3", "Camera 2", "Family 1"), cells);
        GalleryFragment camera = grid(album);
        assertEquals("Camera", album.getTitle().toString());
        assertEquals(Arrays.asList("# 26.02 - 03.03.2024", "city.jpg", "# 10.07 - 16.07.2023", "beach.jpg"), rows(camera.adapter.differ.getCurrentList(), album));
        holder(camera, "city.jpg").thumbnail.performLongClick();
        // The first back press only clears the selection made by the long click and keeps the
        // album open.
        album.onBackPressed();
        assertTrue(camera.viewModel.hasNoSelection());
        assertFalse(album.isFinishing());
        // With no selection left, back finishes the album screen.
        album.onBackPressed();
        assertTrue(album.isFinishing());
    }

    @Test
    public void aSelectionIsSharedAndDeleted() throws Exception {
        File folder = AppStart.copyOfTestPictures();
        Activity main = AppStart.start(folder);
        // Recent holds every item, so this album shows the same three items as the photos tab in a
        // second grid.
        Activity album = openAlbum(main, "Recent", 3); // a second grid with the items of the photos tab
        GalleryFragment recent = grid(album);
        holder(recent, "city.jpg").thumbnail.performLongClick();
        holder(recent, "beach.jpg").thumbnail.performLongClick();
        // Lets the toolbar menu react to the new selection before its share item is checked.
        AppStart.idle();
        assertTrue(((Toolbar) album.findViewById(R.id.toolbar)).getMenu().findItem(R.id.gallerypager_share).isVisible());
        while (shadowOf(album).getNextStartedActivity() != null); // the screens started so far
        // Earlier started screens were drained just before, so the next one recorded is the share
        // chooser.
        shadowOf(album).clickMenuItem(R.id.gallerypager_share);
        AppStart.waitFor(() -> shadowOf(album).peekNextStartedActivity() != null);
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Compared as sets, since only the streamed URIs matter here, not their order.
        assertEquals(new HashSet<>(Arrays.asList(item(recent, "city.jpg").getContentUri(), item(recent, "beach.jpg").getContentUri())),
                new HashSet<>(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM)));

        // The expected rows below keep city.jpg and beach.jpg, so the delete removes portrait.jpg
        // only.
        holder(recent, "portrait.jpg").thumbnail.performLongClick();
        shadowOf(album).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Four rows are two headers plus two items; waiting on both grids shows the deletion also
        // reaches the photos tab of the main screen.
        AppStart.waitFor(() -> recent.adapter.getItemCount() == 4 && grid(main).adapter.getItemCount() == 4);
        // The file is removed from disk as well as from the grid.
        assertFalse(new File(folder, "Family/portrait.jpg").exists());
        assertEquals(Arrays.asList("# 26.02 - 03.03.2024", "city.jpg", "# 10.07 - 16.07.2023", "beach.jpg"), rows(recent.adapter.differ.getCurrentList(), album));
        assertEquals(rows(recent.adapter.differ.getCurrentList(), album), rows(grid(main).adapter.differ.getCurrentList(), main));
    }

    // another app starts the picking activity; the user passes the consent and answers the permission prompt
    static Activity[] pick(Class<? extends Activity> picker, Intent intent) throws Exception {
        // Each call installs its own copy of the test pictures, so successive picks start from the
        // same three items.
        Application app = AppStart.install(AppStart.copyOfTestPictures());
        Activity launcher = AppStart.open(intent.setClass(app, picker));
        // The picking activity first asks the consent screen for a result.
        Activity consent = AppStart.open(shadowOf(launcher).getNextStartedActivityForResult().intent);
        // The box must be ticked before accepting.
        consent.findViewById(R.id.ToSConsentCheckBox).performClick();
        consent.findViewById(R.id.ToSButtonAccept).performClick();
        AppStart.idle();
        // After consent the main screen starts without a result request, so it is taken from
        // getNextStartedActivity.
        Activity main = AppStart.open(shadowOf(consent).getNextStartedActivity());
        AppStart.grantAtPrompt(main);
        AppStart.waitFor(() -> AppStart.thumbnailsShown(main, 3));
        // The caller gets the picking activity first and the main screen second; result and the
        // tests index them that way.
        return new Activity[] {launcher, main};
    }

    // the main screen's result goes to the picking activity, which asked for it through the consent screen
    static Intent result(Activity[] picking) {
        // Relays the main screen's result to the picking activity as the answer to its
        // consent-screen request.
        shadowOf(picking[0]).receiveResult(new Intent(picking[0], ToSActivity.class), shadowOf(picking[1]).getResultCode(), shadowOf(picking[1]).getResultIntent());
        // Every pick that returns data must end in RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(picking[0]).getResultCode());
        return shadowOf(picking[0]).getResultIntent();
    }

    @Test
    public void pickingReturnsTheUriOfTheItemOrAClipDataOfAllItems() throws Exception {
        // the action comes with another app's intent: a string other than the constant
        Activity[] picking = pick(MainActivitySh.class, new Intent(new String("android.intent.action.PICK")));
        // Checks for both the image and the video collection that the usual pick intent reaches
        // MainActivitySh.
        for (Uri collection : new Uri[] {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            // another app's usual intent, typed by the MediaStore as on a device: vnd.android.cursor.dir/image or /video
            Intent usual = new Intent(Intent.ACTION_PICK).setDataAndType(collection, picking[0].getContentResolver().getType(collection));
            // The type is what the content resolver reports for the collection, here the
            // MediaStore directory type.
            assertEquals(collection == MediaStore.Images.Media.EXTERNAL_CONTENT_URI ? MediaStore.Images.Media.CONTENT_TYPE : MediaStore.Video.Media.CONTENT_TYPE, usual.getType());
            assertEquals(MainActivitySh.class.getName(), picking[0].getPackageManager().resolveActivity(usual, 0).activityInfo.name);
        }
        GalleryFragment photos = grid(picking[1]);
        // In single pick mode a tap returns the item instead of opening the viewer.
        holder(photos, "city.jpg").thumbnail.performClick();
        assertTrue(picking[1].isFinishing());
        // A single pick comes back as the intent's data URI.
        assertEquals(item(photos, "city.jpg").getContentUri(), result(picking).getData());

        // A second install with GET_CONTENT allowing several items, now started through
        // MainActivity.
        picking = pick(MainActivity.class, new Intent(new String("android.intent.action.GET_CONTENT")).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        Activity album = openAlbum(picking[1], "Camera", 2);
        GalleryFragment camera = grid(album);
        // With several items allowed, taps select rather than return.
        holder(camera, "city.jpg").thumbnail.performClick();
        holder(camera, "beach.jpg").thumbnail.performClick();
        AppStart.idle();
        // Once something is selected, the pick button layout shows.
        assertEquals(View.VISIBLE, album.findViewById(R.id.menu_item_button_layout).getVisibility());
        album.findViewById(R.id.menu_item_pick_button).performClick();
        // The album returns its result to the main screen, which passes it on to the picking
        // activity in result.
        shadowOf(picking[1]).receiveResult(new Intent(picking[1], ActivityFotobrowserAlbum.class), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        ClipData clip = result(picking).getClipData();
        // Several picks come back as ClipData, city.jpg at index 0 and beach.jpg at index 1.
        assertEquals(Arrays.asList(item(camera, "city.jpg").getContentUri(), item(camera, "beach.jpg").getContentUri()),
                Arrays.asList(clip.getItemAt(0).getUri(), clip.getItemAt(1).getUri()));
        // Releases by the picking activity's task id once this pick is done.
        MediaCheckTaskService.release(picking[0].getTaskId());
    }

    @Test
    public void itemsPickedAmongSearchResultsAreReturned() throws Exception {
        Activity[] picking = pick(MainActivity.class, new Intent(Intent.ACTION_GET_CONTENT).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        ((ContentActivity) picking[1]).showSearchResults("city");
        // The search results screen is started for a result from the main screen.
        Activity found = AppStart.open(shadowOf(picking[1]).getNextStartedActivityForResult().intent);
        AppStart.waitFor(() -> AppStart.thumbnailsShown(found, 1));
        holder(grid(found), "city.jpg").thumbnail.performClick();
        AppStart.idle();
        found.findViewById(R.id.menu_item_pick_button).performClick();
        // The search screen's result is relayed to main as the answer to its
        // ActivityFotobrowserDetections request.
        shadowOf(picking[1]).receiveResult(new Intent(picking[1], ActivityFotobrowserDetections.class), shadowOf(found).getResultCode(), shadowOf(found).getResultIntent());
        // Even one item picked among search results comes back as ClipData because several were
        // allowed.
        assertEquals(item(grid(found), "city.jpg").getContentUri(), result(picking).getClipData().getItemAt(0).getUri());
        MediaCheckTaskService.release(picking[0].getTaskId());
    }

    @Test
    public void aPickGoneFromTheDatabaseIsCanceled() throws Exception {
        // Both entry points must cancel the same way.
        for (Class<? extends Activity> picker : Arrays.asList(MainActivity.class, MainActivitySh.class)) {
            Activity[] picking = pick(picker, new Intent(Intent.ACTION_PICK));
            MediaItem city = item(grid(picking[1]), "city.jpg");
            holder(grid(picking[1]), "city.jpg").thumbnail.performClick();
            // The row is removed after the tap but before the result reaches the picking activity,
            // which then finds no item for it.
            GalleryDatabase.getInstance(picking[1]).mediaSource().delete(city); // removed meanwhile
            shadowOf(picking[0]).receiveResult(new Intent(picking[0], ToSActivity.class), shadowOf(picking[1]).getResultCode(), shadowOf(picking[1]).getResultIntent());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(picking[0]).getResultCode());
            // A canceled pick still finishes the picking activity.
            assertTrue(picking[0].isFinishing());
            MediaCheckTaskService.release(picking[0].getTaskId());
        }
    }

    @Test
    public void weekHeadersFollowMondayWeeksAcrossAYearEndInEachGrid() throws Exception {
        Application app = AppStart.install(AppStart.copyOfTestPictures());
        List<MediaItem> items = new ArrayList<>();
        // Months are zero-based for GregorianCalendar, so {2024, 0, 2} is Tuesday 2 January 2024,
        // in the Monday week 01.01 - 07.01.2024.
        for (int[] day : new int[][] {{2024, 0, 2}, {2023, 11, 31}, {2023, 11, 25}, {2023, 0, 4}}) {
            // Ids run 1 to 4 and the display name is the day of the month.
            items.add(new MediaItem(items.size() + 1, "b", day[2] + ".jpg", new GregorianCalendar(day[0], day[1], day[2]).getTimeInMillis(), 0, "1", true, 0));
        }
        // A second pass with fresh LiveData and a new view model must produce the same headers.
        for (int grid = 0; grid < 2; grid++) { // two grids with the same items
            MediatorLiveData<List<MediaItem>> shown = new MediatorLiveData<>();
            // The task gets its own LinkedList copy, so the second pass starts from the same four
            // items.
            new HeaderInsertTask(shown, new LinkedList<>(items), new GalleryViewModel(app, 0, "481528489")).run();
            // Runs pending main-looper work before the shown value is read.
            AppStart.idle();
            // 31.12.2023 is a Sunday and 25.12.2023 a Monday, so both fall in one week across the
            // year end; 4.1.2023 is a Wednesday, giving the week from Monday 02.01.2023.
            assertEquals(Arrays.asList("# 01.01 - 07.01.2024", "2.jpg", "# 25.12 - 31.12.2023", "31.jpg", "25.jpg", "# 02.01 - 08.01.2023", "4.jpg"), rows(shown.getValue(), app));
        }
    }

    @Test
    public void deletingASelectionMovesPastAnIdItCannotFind() throws Exception {
        File folder = AppStart.copyOfTestPictures();
        Application app = AppStart.install(folder);
        // Only beach.jpg is in the database, with id 1.
        new MediaRepository(app).insert(new MediaItem("b", "beach.jpg", 0, 0, "1", true, "Camera"));
        GalleryViewModel viewModel = new GalleryViewModel(app, 0, "481528489");
        // Id 0 is selected but no row has it; deletion must go past it and still reach id 1.
        viewModel.selectedIds.addAll(Arrays.asList(0, 1)); // 0 was deleted meanwhile
        // Deletion runs in the background, so the row is polled for below.
        viewModel.deleteSelected();
        AppStart.waitFor(() -> viewModel.repository.viewModelSource.findById(1) == null);
        assertNull(viewModel.repository.viewModelSource.findById(1));
        // The file on disk goes along with the row.
        assertFalse(new File(folder, "Camera/beach.jpg").exists());
    }

    @Test
    public void aSecondDeleteWhileTheFirstRunsDeletesBothSelections() throws Exception {
        File folder = AppStart.copyOfTestPictures();
        Application app = AppStart.install(folder);
        // The three items get ids 1, 2 and 3.
        new MediaRepository(app).insertAll(Arrays.asList(new MediaItem("b", "beach.jpg", 0, 0, "1", true, "Camera"),
                new MediaItem("b", "city.jpg", 0, 0, "2", true, "Camera"), new MediaItem("f", "portrait.jpg", 0, 0, "3", true, "Family")));
        GalleryViewModel viewModel = new GalleryViewModel(app, 0, "481528489");
        viewModel.selectedIds.addAll(Arrays.asList(1, 2));
        viewModel.deleteSelected();
        // Id 3 is added while the first delete may still be running.
        viewModel.selectedIds.add(3);
        viewModel.deleteSelected();
        AppStart.waitFor(() -> viewModel.repository.viewModelSource.findById(1) == null && viewModel.repository.viewModelSource.findById(2) == null && viewModel.repository.viewModelSource.findById(3) == null);
        // All three files are gone from the folder, so both deletes finished.
        assertEquals(0, AppStart.countMedia(folder));
    }
}
