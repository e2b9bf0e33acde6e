package com.velnerex.rallavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.room.MultiInstanceInvalidationService;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.providers.media.MediaProvider;
import com.bumptech.glide.Glide;
import com.google.android.gms.measurement.AppMeasurementService;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.Facerecognition.BackgroundWorkerFacerec;
import com.velnerex.rallavik.Objectdetection.BackgroundWorkerObjectDetection;
import com.velnerex.rallavik.Textrecognition.BackgroundWorkerTextrec;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.gallery.MediaScanner;
import app.prefs.AppPreferences;
import gallery.PhotoAdapter;

// Starts the app as Android does (StartTest, and the tests that run a job from the start): the MediaStore stand-in over
// a folder, the launcher activity, permissions granted at the prompt, consent accepted.
public class AppStart {
    /**
     * Static, so numbering goes on across the tests of one run: 01-, 02-, and so on.
     */
    private static int screens;

    // a fresh process: the MediaStore over the folder, the database, the preferences and the scanner state of this test
    public static Application install(File folder) {
        // The same Application object is used throughout, so the static state reset below would
        // otherwise carry over from the last test.
        Application app = RuntimeEnvironment.getApplication();
        // Room's invalidation service first: a binding takes the service registered when it is made, and is answered at
        // the next idle of the main looper (buildService, unlike setupService, does not idle)
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MultiInstanceInvalidationService.class),
                Robolectric.buildService(MultiInstanceInvalidationService.class).get().onBind(new Intent()));
        // Null, so getInstance opens a new database for this test.
        GalleryDatabase.INSTANCE = null;
        Glide.tearDown(); // its caches know the pictures of the last test's MediaStore under the same Uris
        AppPreferences.preferences = null;
        SettingsActivity.preferences = null;
        // The scanner is switched on and not marked busy, so the first scan of this test can run.
        MediaScanner.enabled = true;
        MediaScanner.scanInProgress = false;
        MediaScanner.db = null;
        MediaScanner.lastScanTime = 0L; // no scan yet: the first is not held back
        MediaScanner.knownCount = 0;
        MediaScanner.imageHandler = null; // the MediaStore observers are registered again on this MediaStore
        MediaScanner.videoHandler = null;
        BackgroundWorkerFacerec.lastRunMillis = 0;
        BackgroundWorkerObjectDetection.lastRunTime = 0; // no run yet: the workers are scheduled
        BackgroundWorkerTextrec.lastRunTime = 0;
        // the view models of this application, not of the first one that asked (AndroidViewModelFactory keeps it)
        try {
            // The factory's cached static instance is cleared, so the next request builds one for
            // this application.
            Field viewModelFactory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            viewModelFactory.setAccessible(true);
            viewModelFactory.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A reflection failure here is a setup fault, not a test result.
            throw new IllegalStateException(e);
        }
        // The root has to be set before the provider is created over it.
        MediaProvider.root = folder;
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Firebase Analytics' own service in the app (getAppInstanceId, events), bound as Firebase binds it
        Intent measurement = new Intent("com.google.android.gms.measurement.START").setComponent(new ComponentName(app, AppMeasurementService.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(measurement, measurement.getComponent(), Robolectric.setupService(AppMeasurementService.class).onBind(measurement));
        // A single background thread runs work one item at a time, off the main thread. Callers
        // therefore poll with waitFor instead of finding work finished right away.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        return app;
    }

    // from the launcher intent through the consent screen to the main screen, with the folder's media shown
    public static Activity start(File folder) throws Exception {
        // Installs again even if the caller already did; preferences written in between are kept.
        Application app = install(folder);
        Activity launcher = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity consent = open(shadowOf(launcher).getNextStartedActivityForResult().intent);
        show(consent, "consent");
        consent.findViewById(R.id.ToSConsentCheckBox).performClick();
        consent.findViewById(R.id.ToSButtonAccept).performClick();
        idle();
        Activity main = open(shadowOf(consent).getNextStartedActivity());
        grantAtPrompt(main);
        // Counts every regular file, at any depth, pictures or not.
        int media = countMedia(folder);
        // the scan and the thumbnails run in the background: all of the folder's media in the grid, the shown ones loaded
        waitFor(() -> gridMedia(main) == media && thumbnailsShown(main, Math.min(media, 1)));
        show(main, "main");
        return main;
    }

    public static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name its component; an implicit intent fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    // the user answers the permission prompt with "allow"
    public static void grantAtPrompt(Activity activity) {
        // Null when nothing was asked, and then nothing is granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which is PERMISSION_GRANTED for every permission
            // asked.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // runs the main looper until the condition holds, for up to 20 s of background work
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 100 ms make 20 s. When time runs out it returns without failing, so
        // callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    public static boolean thumbnailsShown(Activity activity, int count) {
        List<View> thumbnails = find(activity.getWindow().getDecorView(), R.id.thumbnail_preview);
        // A thumbnail counts as loaded only once it holds a BitmapDrawable. Extra thumbnails
        // beyond count are allowed.
        return thumbnails.size() >= count && thumbnails.stream().allMatch(view -> ((ImageView) view).getDrawable() instanceof BitmapDrawable);
    }

    // the media items of the shown photo grids (their adapter's items, week headers aside), shown on screen or not
    public static int gridMedia(Activity activity) {
        int count = 0;
        for (View view : find(activity.getWindow().getDecorView(), 0)) {
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof PhotoAdapter) {
                // Counts the differ's whole list, including items scrolled off screen.
                count += (int) ((PhotoAdapter) ((RecyclerView) view).getAdapter()).differ.getCurrentList().stream().filter(item -> !item.isRowMarker()).count();
            }
        }
        return count;
    }

    // writes the screen to target/screens/ and prints its texts
    public static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least 1 x 1, because createBitmap rejects a width or height of 0, as before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // ++screens numbers the file: the first screen named "main" becomes 01-main.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++screens, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = texts(activity, 0);
        texts.removeIf(String::isEmpty);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + String.join(" | ", texts));
    }

    // the texts of the shown text views with this id (0: of every shown text view)
    public static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : find(activity.getWindow().getDecorView(), id)) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    // the shown views with this id (0: every shown view)
    public static List<View> find(View view, int id) {
        List<View> found = new ArrayList<>();
        // A view counts only if it and its parents are visible. Hidden groups are still searched,
        // but nothing under them is shown.
        if ((id == 0 || view.getId() == id) && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    public static int countMedia(File folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            return (int) files.filter(Files::isRegularFile).count();
        }
    }

    // a picture, PNG or JPEG by its name, of one colour with blocks {colour, left, top, right, bottom} on it
    public static File picture(File file, int width, int height, int colour, int[]... blocks) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int[] block : blocks) {
            paint.setColor(block[0]);
            // Right and bottom are exclusive: {30, 30, 70, 70} fills 40 x 40 pixels.
            canvas.drawRect(block[1], block[2], block[3], block[4], paint);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any name not ending in .png is written as a JPEG, at quality 100.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    // a JPEG's EXIF: its position if given, and the attributes {tag, value, ...}
    public static File exif(File file, double[] latLong, String... attributes) throws IOException {
        // The file must already be a JPEG, such as one written by picture with a .jpg name.
        ExifInterface exif = new ExifInterface(file.getPath());
        if (latLong != null) {
            exif.setLatLong(latLong[0], latLong[1]);
        }
        // Attributes come in tag, value pairs; an odd count throws at i + 1.
        for (int i = 0; i < attributes.length; i += 2) {
            exif.setAttribute(attributes[i], attributes[i + 1]);
        }
        exif.saveAttributes();
        return file;
    }

    // a writable copy of the test pictures (src/test/resources/pictures)
    public static File copyOfTestPictures() throws Exception {
        // The resources must lie in a folder on disk, since a File cannot be made from a jar URI.
        Path source = new File(AppStart.class.getResource("/pictures").toURI()).toPath();
        Path target = Files.createTempDirectory("pictures");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The walk starts with source itself, which maps to target; createDirectories
                // accepts a folder that already exists.
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return target.toFile();
    }
}
