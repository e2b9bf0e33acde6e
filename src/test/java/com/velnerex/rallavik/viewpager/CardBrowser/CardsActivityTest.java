/*
 * Exercises the card viewer on a per-test temporary folder of generated pictures and a stub video.
 * Each test makes its files, then either starts the whole app with AppStart.start and taps a
 * thumbnail, or runs scan() to fill the Room database and opens CardsActivity directly with an
 * intent. The viewer is then driven through clicks, menu items, dialog buttons and fake drags, and
 * checked through its title, pixels drawn from the pager, intents started, files on disk and
 * database rows. Helpers that use app or db() work only after scan() has set app. The nested
 * shadow and provider classes stand in for framework parts, and only tests naming them in @Config
 * or registering them use them.
 */
package com.velnerex.rallavik.viewpager.CardBrowser;

import static android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_LOCATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static androidx.exifinterface.media.ExifInterface.ORIENTATION_NORMAL;
import static androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_180;
import static androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_270;
import static androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_90;
import static androidx.exifinterface.media.ExifInterface.ORIENTATION_UNDEFINED;
import static androidx.exifinterface.media.ExifInterface.TAG_DATETIME_ORIGINAL;
import static androidx.exifinterface.media.ExifInterface.TAG_IMAGE_DESCRIPTION;
import static androidx.exifinterface.media.ExifInterface.TAG_ISO_SPEED_RATINGS;
import static androidx.exifinterface.media.ExifInterface.TAG_MAKE;
import static androidx.exifinterface.media.ExifInterface.TAG_MODEL;
import static androidx.exifinterface.media.ExifInterface.TAG_OFFSET_TIME_ORIGINAL;
import static androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION;
import static com.velnerex.rallavik.AppStart.countMedia;
import static com.velnerex.rallavik.AppStart.find;
import static com.velnerex.rallavik.AppStart.idle;
import static com.velnerex.rallavik.AppStart.install;
import static com.velnerex.rallavik.AppStart.open;
import static com.velnerex.rallavik.AppStart.show;
import static com.velnerex.rallavik.AppStart.start;
import static com.velnerex.rallavik.AppStart.thumbnailsShown;
import static com.velnerex.rallavik.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Icon;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.system.Os;
import android.system.OsConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.velnerex.rallavik.AppStart;
import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.gallery.MediaItem;
import app.gallery.MediaScanner;
import app.gallery.MediaViewModelSource;
import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;

// The viewer's jobs, opened by a tap in the photos tab or by the intent GalleryFragment.openItem sends, on pictures and a video made here
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardsActivityTest {
    /**
     * JUnit makes a new instance for every test method, so each test writes into its own fresh
     * temporary directory.
     */
    private final File folder = Files.createTempDirectory("viewer").toFile();
    /**
     * Null until scan() runs; db(), chosen, storeOrientation and details all dereference it, so
     * tests opening the viewer by tap alone must not call them.
     */
    private Application app;

    /**
     * The field initializer above can throw IOException, and Java then requires every constructor
     * to declare it, so this constructor exists only for that clause.
     */
    public CardsActivityTest() throws IOException {
    }

    // a 40x20 picture of one colour in Camera, changed `age` minutes ago (the timeline shows the newest first)
    private File cameraPicture(String name, int color, int age) throws IOException {
        File file = AppStart.picture(new File(folder, "Camera/" + name), 40, 20, color);
        // Minutes become milliseconds as a long to stay clear of int overflow: age 30 gives now
        // minus 1,800,000 ms. With ages 30, 20 and 10 the timeline order is c.png, b.jpeg, a.jpg,
        // so thumbnail 1 is b.jpeg.
        file.setLastModified(System.currentTimeMillis() - age * 60000L);
        return file;
    }

    // taken at 12:30 in New York
    private void pictureWithExif() throws IOException {
        // Coordinates 48.5, 9.25 and the make and model pairs are what the details and map checks
        // later expect as "Coordinates: 48.5,9.25", "Device: Pixel 7" and the geo URI.
        AppStart.exif(cameraPicture("a.jpg", Color.RED, 30), new double[] {48.5, 9.25}, TAG_IMAGE_DESCRIPTION, "red", TAG_ISO_SPEED_RATINGS, "100",
                TAG_MAKE, "Pixel", TAG_MODEL, "7", TAG_DATETIME_ORIGINAL, "2023:05:01 12:30:00", TAG_OFFSET_TIME_ORIGINAL, "-04:00");
    }

    // a video file: its frames cannot be decoded here, the tests give what the retriever reads from it
    private void video() throws IOException {
        // Created here because the video may be the first file written into Camera.
        new File(folder, "Camera").mkdirs();
        Files.write(new File(folder, "Camera/d.mp4").toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
    }

    /**
     * Installs the app on the folder, publishes it through the static ContentActivity.appContext
     * before the scan starts, grants both storage permissions, and then waits until the database
     * holds one row per media file counted on disk.
     */
    private MediaViewModelSource scan() throws Exception {
        app = install(folder);
        ContentActivity.appContext = app;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaScanner.startScan(true, false);
        int count = countMedia(folder);
        // count is taken from the files themselves, so the wait ends only once the scanner has
        // stored every picture and the video.
        waitFor(() -> db().mediaDao().getAll().size() == count);
        return db().mediaSource();
    }

    /**
     * Resolves through app, so it needs scan() to have run first.
     */
    private GalleryDatabase db() {
        return GalleryDatabase.getInstance(app);
    }

    private CardsActivity viewer(String name) throws Exception {
        // Passes mode 0 and the same id string that the consent test also passes explicitly.
        return viewer(scan().loadRecentItems(), name, 0, "481528489");
    }

    // the viewer at the item, opened as GalleryFragment.openItem opens it
    private CardsActivity viewer(LiveData<List<MediaItem>> items, String name, int mode, String id) throws Exception {
        // The viewer's list travels through this static field, not through the intent, so it must
        // be set before open builds the activity.
        CardsActivity.cards = items;
        // Matches by display name and takes the first row; a name the scan did not store makes
        // get() throw NoSuchElementException.
        int item = db().mediaDao().getAll().stream().filter(media -> media.displayName.equals(name)).findFirst().get().id;
        CardsActivity cards = (CardsActivity) open(new Intent(app, CardsActivity.class).putExtra("startMediaId", item).putExtra("id", id).putExtra("mode", mode));
        // The action bar title equal to the file name is the sign, used by every helper, that the
        // viewer has settled on the requested item.
        waitFor(() -> name.equals(title(cards)));
        return cards;
    }

    // the viewer opened by a tap on a thumbnail of the photos tab
    private static CardsActivity tap(Activity main, int thumbnail, String name) throws Exception {
        // find collects every thumbnail view under the main window in order, so the index follows
        // the newest-first timeline.
        find(main.getWindow().getDecorView(), R.id.thumbnail_preview).get(thumbnail).performClick();
        // The click starts the viewer for a result; the recorded intent is replayed through open
        // to create the real activity.
        CardsActivity cards = (CardsActivity) open(shadowOf(main).getNextStartedActivityForResult().intent);
        waitFor(() -> name.equals(title(cards)));
        return cards;
    }

    private static String title(CardsActivity cards) {
        // String.valueOf turns a missing title into the text "null" rather than throwing, so
        // polling on the title works before it is set.
        return String.valueOf(cards.getSupportActionBar().getTitle());
    }

    private static MediaItem current(CardsActivity cards) {
        // Indexes the view model's live list by the pager position, so it needs that list already
        // loaded.
        return cards.viewModel.items.getValue().get(cards.pager.getCurrentItem());
    }

    private static View page(CardsActivity cards) {
        // ViewPager2 holds its pages in a RecyclerView as first child; a page not yet bound gives
        // a null holder and this throws.
        return ((RecyclerView) cards.pager.getChildAt(0)).findViewHolderForAdapterPosition(cards.pager.getCurrentItem()).itemView;
    }

    // whether the pager, drawn on the screen after a frame, shows a picture of this colour, upright or lying
    private static boolean shows(CardsActivity cards, int color, boolean upright) {
        // Lets a frame pass so that layout and image loading posted to the main looper take effect
        // before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Bitmap screen = Bitmap.createBitmap(cards.pager.getWidth(), cards.pager.getHeight(), Bitmap.Config.ARGB_8888);
        cards.pager.draw(new Canvas(screen));
        int x = screen.getWidth() / 2;
        int y = screen.getHeight() / 2;
        int pixel = screen.getPixel(x, y);
        // The picture counts as upright when the point half a width above the centre still has the
        // centre colour and a point an eighth of the width from the left does not, i.e. it is
        // taller than wide. For a 320 wide pager that is 160 pixels up and x=20. The colour must
        // match within a summed RGB difference below 30: pixel 0,250,3 against green gives 8.
        return upright == (screen.getPixel(x, y - x) == pixel && screen.getPixel(x / 8, y) != pixel)
                && Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color)) + Math.abs(Color.blue(pixel) - Color.blue(color)) < 30;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The assertion after the wait makes a condition still false when waitFor returns fail the
        // test here.
        waitFor(condition);
        assertTrue(condition.getAsBoolean());
    }

    private static void swipe(CardsActivity cards, int direction) {
        cards.pager.beginFakeDrag();
        // Direction 1 drags left by 60% of the width, past the halfway point, so the pager moves
        // to the next, older item; -1 goes back.
        cards.pager.fakeDragBy(-direction * cards.pager.getWidth() * 0.6f);
        cards.pager.endFakeDrag();
        // Two seconds of looper time let the settle animation finish and the title update before
        // callers check it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // the user presses a button of the dialog on the screen; its label
    private static CharSequence press(int button) {
        Button pressed = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button);
        // Returns the label as well, so tests can check which choice, such as "Keep" or "Delete",
        // sat on that button.
        pressed.performClick();
        return pressed.getText();
    }

    // the intent the user picks an app for
    private Intent chosen(String action, Uri uri) {
        // Takes the next started activity off the queue, so calls must follow the order in which
        // the viewer started its intents.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent chosen = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, chosen.getAction());
        // Send passes the picture as EXTRA_STREAM, while edit and attach put it in the data field;
        // either must equal the picture's content URI.
        assertEquals(uri, chosen.getData() != null ? chosen.getData() : chosen.getParcelableExtra(Intent.EXTRA_STREAM));
        return chosen;
    }

    private int storeOrientation(MediaItem item) {
        // Reads the orientation column the media store keeps for the item; try-with-resources
        // closes the cursor, and an empty result makes getInt throw.
        try (Cursor cursor = app.getContentResolver().query(item.getContentUri(), new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private List<String> details(CardsActivity cards, int count) throws Exception {
        // Opens the info popup; its list is filled asynchronously, hence the wait for the expected
        // count.
        shadowOf(cards).clickMenuItem(R.id.action_info);
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.info_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each adapter item is one "Label: value" string in display order.
            lines.add((String) list.getAdapter().getItem(i));
        }
        return lines;
    }

    @Test
    public void opensAtTheTappedPictureSwipesAndSwitchesFullScreen() throws Exception {
        cameraPicture("a.jpg", Color.RED, 30);
        cameraPicture("b.jpeg", Color.GREEN, 20);
        cameraPicture("c.png", Color.BLUE, 10);
        CardsActivity cards = tap(start(folder), 1, "b.jpeg");
        // The 40x20 picture is wider than tall, so it shows lying, not upright.
        await(() -> shows(cards, Color.GREEN, false));
        swipe(cards, 1);
        // The swipe forward lands on a.jpg, the oldest of the three and last in the newest-first
        // list.
        assertEquals("a.jpg", title(cards));
        assertTrue(shows(cards, Color.RED, false));
        swipe(cards, -1);
        assertEquals("b.jpeg", title(cards));
        // A tap on the page hides the root overlay and the action bar; a second tap brings both
        // back.
        page(cards).performClick();
        assertEquals(View.INVISIBLE, cards.findViewById(R.id.root).getVisibility());
        assertFalse(cards.getSupportActionBar().isShowing());
        page(cards).performClick();
        assertEquals(View.VISIBLE, cards.findViewById(R.id.root).getVisibility());
        assertTrue(cards.getSupportActionBar().isShowing());
        assertTrue(shows(cards, Color.GREEN, false));
        show(cards, "viewer");
    }

    @Test
    public void videoPagePlaysAndFavouriteTogglesWithItsIcon() throws Exception {
        cameraPicture("a.jpg", Color.RED, 10);
        video();
        CardsActivity cards = viewer("d.mp4");
        // The current page of a video item is itself the PlayerView.
        PlayerView player = (PlayerView) page(cards);
        assertNotNull(cards.findViewById(R.id.exo_controller));
        assertEquals(Player.REPEAT_MODE_OFF, player.getPlayer().getRepeatMode());
        ImageView property = cards.findViewById(R.id.property);
        assertSame(cards.getDrawable(R.drawable.ic_error_circled_gray_by_24).getConstantState(), property.getDrawable().getConstantState());
        // a video has no edit button and loops where a picture rotates: the words under the buttons follow them
        assertEquals(View.INVISIBLE, cards.findViewById(R.id.edit_word).getVisibility());
        assertEquals("Loop", ((TextView) cards.findViewById(R.id.property_word)).getText().toString());
        // The property button toggles looping: after idle() runs the posted work, the view model
        // flag, the player's repeat mode and the icon all follow it.
        property.performClick();
        idle();
        assertTrue(cards.viewModel.loopVideos.getValue());
        assertEquals(Player.REPEAT_MODE_ONE, player.getPlayer().getRepeatMode());
        assertSame(cards.getDrawable(R.drawable.ic_done_circled_green_by_24).getConstantState(), property.getDrawable().getConstantState());
        property.performClick();
        idle();
        assertFalse(cards.viewModel.loopVideos.getValue());
    }

    // the print framework takes the job
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * Static, so it carries the job name from the shadowed print call back to the test; it
         * keeps the last value across tests.
         */
        static String job;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            job = name;
            // The job name is recorded and no print job is returned to the caller.
            return null;
        }
    }

    @Test
    @Config(shadows = Printer.class)
    public void shareEditSetAsPrintAndShowOnMapHandThePictureOn() throws Exception {
        pictureWithExif();
        cameraPicture("c.png", Color.BLUE, 10);
        CardsActivity cards = viewer("a.jpg");
        Uri uri = current(cards).getContentUri();
        cards.findViewById(R.id.share).performClick();
        // Each chosen call consumes one chooser; share, edit and attach must therefore be checked
        // in the order clicked.
        assertEquals("image/*", chosen(Intent.ACTION_SEND, uri).getType());
        shadowOf(cards).clickMenuItem(R.id.edit_image);
        chosen(Intent.ACTION_EDIT, uri);
        shadowOf(cards).clickMenuItem(R.id.attach_to);
        chosen(Intent.ACTION_ATTACH_DATA, uri);
        shadowOf(cards).clickMenuItem(R.id.print);
        assertEquals("Picture a.jpg", Printer.job);
        shadowOf(cards).clickMenuItem(R.id.view_in_maps);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("geo:48.5,9.25?q=48.5,9.25", shadowOf(app).getNextStartedActivity().getDataString());
        // Position 0 is c.png, the newest picture, which has no GPS data, so the map entry gives
        // the toast instead of an intent.
        cards.pager.setCurrentItem(0, false);
        shadowOf(cards).clickMenuItem(R.id.view_in_maps);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(cards.getString(R.string.no_gps_info), ShadowToast.getTextOfLatestToast());
        shadowOf(cards).clickMenuItem(R.id.menu_section_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editedPictureIsSavedUnderEditedPicturesAndShownInTheTimeline() throws Exception {
        cameraPicture("a.jpg", Color.RED, 10);
        Activity main = start(folder);
        CardsActivity cards = tap(main, 0, "a.jpg");
        cards.findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(cards).getNextStartedActivityForResult();
        // The edit round trip runs the editor activity for real on the same intent and feeds its
        // result code and intent back into the viewer.
        assertEquals(1867, edit.requestCode);
        Activity editor = Robolectric.buildActivity(EditImageActivity.class, edit.intent).setup().get();
        shadowOf(cards).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Two thumbnails means the edited copy appeared in the timeline next to the original.
        await(() -> thumbnailsShown(main, 2));
        String[] edited = new File(folder, "Pictures/Edited Pictures").list();
        assertEquals(1, edited.length);
        assertTrue(edited[0].endsWith(".jpg"));
    }

    // for ExifInterface, which rewrites a file through its descriptor: Robolectric's Os has no dup and only pretends to lseek, and
    // the JDK, unlike Android, closes a descriptor with a stream over it (so it is marked closed for the JDK)
    @Implements(Os.class)
    public static class FileOs {
        @Implementation
        protected static FileDescriptor dup(FileDescriptor fd) throws Exception {
            // The descriptor is marked closed for the JDK so that closing a stream over it later
            // leaves the underlying descriptor open.
            Field closed = FileDescriptor.class.getDeclaredField("closed");
            closed.setAccessible(true);
            closed.setBoolean(fd, true);
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            // Reopens the same open file through /proc, read-only, and returns the new descriptor;
            // it relies on a /proc filesystem being present.
            return new RandomAccessFile("/proc/self/fd/" + number.getInt(fd), "r").getFD();
        }

        @Implementation
        protected static long lseek(FileDescriptor fd, long offset, int whence) throws IOException {
            FileChannel channel = new FileInputStream(fd).getChannel();
            // SEEK_SET moves to the absolute offset; any other whence is taken relative to the
            // current position. The channel shares the descriptor's position, and the new position
            // is returned.
            return channel.position(whence == OsConstants.SEEK_SET ? offset : channel.position() + offset).position();
        }
    }

    // Robolectric's getBitmap makes up a blank 100x100 bitmap; this one decodes the picture as Android does
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The software allocator keeps the decoded pixels in memory, so the viewer can read
            // and copy them.
            return ImageDecoder.decodeBitmap(ImageDecoder.createSource(resolver, uri), (decoder, info, source) -> decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE));
        }
    }

    @Test
    @Config(shadows = {FileOs.class, DecodingMedia.class})
    public void rotateTurnsOrientationAQuarterClockwiseAtEachTapAndPngPixels() throws Exception {
        File jpeg = cameraPicture("b.jpeg", Color.GREEN, 20);
        File png = cameraPicture("c.png", Color.BLUE, 10);
        CardsActivity cards = viewer("b.jpeg");
        MediaItem item = current(cards);
        waitFor(() -> shows(cards, Color.GREEN, false));
        // Each tap advances the EXIF orientation a quarter turn clockwise, wrapping from 270 back
        // to normal after four taps.
        int[] steps = {ORIENTATION_ROTATE_90, ORIENTATION_ROTATE_180, ORIENTATION_ROTATE_270, ORIENTATION_NORMAL};
        for (int step = 0; step < steps.length; step++) {
            int count = item.count;
            // Steps 0 and 2, i.e. 90 and 270 degrees, stand the wide picture upright; 180 and
            // normal leave it lying.
            boolean upright = step % 2 == 0;
            cards.findViewById(R.id.property).performClick();
            // item.count growing marks that the rotation was saved; the wait also needs the
            // redrawn page.
            await(() -> item.count > count && shows(cards, Color.GREEN, upright));
            assertEquals(steps[step], new ExifInterface(jpeg).getAttributeInt(TAG_ORIENTATION, 0));
            // The store keeps degrees: step 3 gives 4 × 90 % 360 = 0.
            assertEquals((step + 1) * 90 % 360, storeOrientation(item));
        }
        // Position 0 is c.png; a PNG is rotated by turning its pixels, so the 40x20 file becomes
        // 20 pixels wide and stays blue.
        cards.pager.setCurrentItem(0, false);
        idle();
        cards.findViewById(R.id.property).performClick();
        waitFor(() -> current(cards).count > 0);
        Bitmap turned = BitmapFactory.decodeFile(png.getPath());
        assertEquals(20, turned.getWidth());
        assertEquals(Color.BLUE, turned.getPixel(0, 0));
        assertEquals(ORIENTATION_UNDEFINED, new ExifInterface(png).getAttributeInt(TAG_ORIENTATION, 1));
    }

    @Test
    public void deleteAsksThenRemovesTheItemMovesOnAndClosesAfterTheLast() throws Exception {
        cameraPicture("a.jpg", Color.RED, 20);
        File b = cameraPicture("b.jpeg", Color.GREEN, 10);
        CardsActivity cards = viewer("b.jpeg");
        int id = current(cards).id;
        cards.findViewById(R.id.delete).performClick();
        // Keep cancels: the file must still exist afterwards.
        assertEquals("Keep", press(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(b.exists());
        cards.findViewById(R.id.delete).performClick();
        assertEquals("Delete", press(AlertDialog.BUTTON_POSITIVE));
        // After the delete the viewer moves on to a.jpg, the file is gone from disk and its row
        // from the database.
        waitFor(() -> "a.jpg".equals(title(cards)));
        assertTrue(shows(cards, Color.RED, false));
        assertFalse(b.exists());
        assertNull(db().mediaSource().findById(id));
        cards.findViewById(R.id.delete).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Deleting the last remaining item finishes the viewer with RESULT_OK.
        await(cards::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
    }

    // a MediaStore that asks the user once before the app deletes or writes a file it does not own
    public static class AskingProvider extends MediaProvider {
        /**
         * Number of refusals still to give; tests set it before the action. Post-decrement means 1
         * refuses once and sets 0, and the next call goes through while the value drops to -1.
         */
        static int asks;

        private SecurityException ask() {
            // The consent intent carries only an action; the 1x1 bitmap gives RemoteAction the
            // icon it needs.
            PendingIntent consent = PendingIntent.getActivity(getContext(), 0, new Intent("consent"), PendingIntent.FLAG_IMMUTABLE);
            return new RecoverableSecurityException(new SecurityException("not the owner"), "Allow?",
                    new RemoteAction(Icon.createWithBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)), "Allow", "Allow", consent));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            if (asks-- > 0) throw ask();
            return super.delete(uri, selection, selectionArgs);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only write modes consume a refusal, because the && skips the decrement for reads, so
            // the viewer loading pictures does not use it up.
            if (mode.contains("w") && asks-- > 0) throw ask();
            return super.openFile(uri, mode);
        }
    }

    @Test
    @Config(shadows = {FileOs.class, DecodingMedia.class})
    public void deleteAndRotateAskForConsentAndRetryWhenGiven() throws Exception {
        File a = cameraPicture("a.jpg", Color.RED, 20);
        File b = cameraPicture("b.jpg", Color.GREEN, 10);
        MediaViewModelSource dao = scan();
        // Registered after the scan, so scanning ran against the plain provider and only the
        // viewer meets the refusals.
        Robolectric.setupContentProvider(AskingProvider.class, "media");
        CardsActivity cards = viewer(dao.loadRecentItems(), "b.jpg", 0, "481528489");
        AskingProvider.asks = 1;
        cards.findViewById(R.id.delete).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(cards).getLastIntentSenderRequest() != null);
        // The refused delete goes out as an intent sender request with code 1578 and leaves the
        // file; reporting RESULT_OK for that code makes the viewer retry, and b.jpg is then
        // removed.
        assertEquals(1578, shadowOf(cards).getLastIntentSenderRequest().requestCode);
        assertTrue(b.exists());
        cards.onActivityResult(1578, Activity.RESULT_OK, null);
        waitFor(() -> "a.jpg".equals(title(cards)));
        assertFalse(b.exists());
        AskingProvider.asks = 1;
        int count = current(cards).count;
        cards.findViewById(R.id.property).performClick();
        // A refused rotate is reported with request code 9145; after the OK result the rotation is
        // written and a.jpg carries ROTATE_90.
        await(() -> shadowOf(cards).getLastIntentSenderRequest().requestCode == 9145);
        cards.onActivityResult(9145, Activity.RESULT_OK, null);
        waitFor(() -> current(cards).count == count + 2);
        assertEquals(ORIENTATION_ROTATE_90, new ExifInterface(a).getAttributeInt(TAG_ORIENTATION, 0));
    }

    // the geocoding service knows one address
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Every lookup returns this single address, whatever coordinates or maximum are asked
            // for.
            Address address = new Address(Locale.GERMANY);
            address.setAddressLine(0, "Marktplatz 1, Tuebingen");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = Places.class)
    public void detailsListThePictureExifAndPlaceAndOpenTheMap() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is set to New York for the date and time lines, and restored in
        // finally so later tests keep the original.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            pictureWithExif();
            CardsActivity cards = viewer("a.jpg");
            // Nine lines; the tiny test file rounds to "0.0 MB".
            assertEquals(Arrays.asList("Date: 01.05.2023", "Time: 12:30:00", "Size: 0.0 MB", "Description: red", "Resolution: 40x20", "ISO: 100",
                    "Device: Pixel 7", "Coordinates: 48.5,9.25", "Address: Marktplatz 1, Tuebingen"), details(cards, 9));
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            ListView list = popup.getContentView().findViewById(R.id.info_list);
            // Clicks Coordinates and Address, which open the map at the picture's position, then
            // Date, which starts nothing, so the next started activity is null.
            for (int line : new int[]{7, 8, 0}) {
                list.performItemClick(list.getAdapter().getView(line, null, list), line, line);
                Intent map = shadowOf(app).getNextStartedActivity();
                assertEquals(line > 0 ? "geo:48.5,9.25?q=48.5,9.25" : null, map != null ? map.getDataString() : null);
            }
            // The OK button closes the popup.
            popup.getContentView().findViewById(R.id.ok).performClick();
            assertFalse(popup.isShowing());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    @Config(shadows = Places.class)
    public void detailsOfAVideoListItsMetadata() throws Exception {
        video();
        CardsActivity cards = viewer("d.mp4");
        // Metadata is registered for the same data source the viewer's retriever opens, the item's
        // content URI.
        DataSource source = DataSource.toDataSource(app, current(cards).getContentUri());
        int[] keys = {METADATA_KEY_DURATION, METADATA_KEY_VIDEO_WIDTH, METADATA_KEY_VIDEO_HEIGHT, METADATA_KEY_BITRATE, METADATA_KEY_LOCATION};
        String[] values = {"3723000", "640", "360", "2000000", "+48.5000+009.2500/"};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(source, keys[i], values[i]);
        }
        // 3,723,000 ms is 3723 s, shown as 01:02:03; 2,000,000 bit/s shows as 2000kBit/s; the
        // location string gives 48.5,9.25 and, through Places, the one address.
        assertEquals(Arrays.asList("Duration: 01:02:03", "Resolution: 640x360", "Bitrate: 2000kBit/s", "Coordinates: 48.5,9.25", "Address: Marktplatz 1, Tuebingen"),
                details(cards, 8).subList(3, 8));
    }

    @Test
    public void removeFromPersonOrGroupTakesThePictureOut() throws Exception {
        cameraPicture("a.jpg", Color.RED, 20);
        cameraPicture("b.jpg", Color.GREEN, 10);
        MediaViewModelSource dao = scan();
        var sql = db().getOpenHelper().getWritableDatabase();
        // INSERT OR IGNORE leaves rows that may already exist; every item gets a face of person 2
        // and a detection of label 5, so both albums hold both pictures.
        sql.execSQL("INSERT OR IGNORE INTO table_people (personId) VALUES (1), (2)");
        sql.execSQL("INSERT OR IGNORE INTO table_labels (labelId) VALUES (5)");
        for (MediaItem item : db().mediaDao().getAll()) {
            sql.execSQL("INSERT INTO table_faces (mediaId, personId, x, y, width, height, amountNeighbors, thresholdClustered, thresholdDistance, isGoodPicture)"
                    + " VALUES (" + item.id + ", 2, 0, 0, 1, 1, 0, 0, 0, 1)");
            sql.execSQL("INSERT INTO table_detection (mediaId, labelId, x, y, width, height) VALUES (" + item.id + ", 5, 0, 0, 1, 1)");
        }
        List<LiveData<List<MediaItem>>> albums = Arrays.asList(dao.loadPersonItems("2"), dao.loadLabelItems("5"));
        for (int album = 0; album < 2; album++) {
            LiveData<List<MediaItem>> items = albums.get(album);
            // The person album opens with mode 2 and id "2", the label album with mode 6 and id
            // "5".
            CardsActivity cards = viewer(items, "b.jpg", album == 0 ? 2 : 6, album == 0 ? "2" : "5");
            shadowOf(cards).clickMenuItem(R.id.move);
            press(AlertDialog.BUTTON_POSITIVE);
            // Confirming the move takes b.jpg out of that album's live list, leaving only a.jpg.
            waitFor(() -> items.getValue().size() == 1);
            assertEquals("a.jpg", items.getValue().get(0).displayName);
        }
    }
}
