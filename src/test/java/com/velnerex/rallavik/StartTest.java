package com.velnerex.rallavik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.room.MultiInstanceInvalidationService;
import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.providers.media.MediaProvider;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

// Starts the app as Android does: the launcher activity from the launcher intent, the MediaStore stand-in over a folder
// (-Dstart.folder=..., default: the test pictures), permissions granted at the prompt, the consent box ticked and Accept
// pressed. Each screen reached is written to target/screens/ as a PNG and its texts are printed.
//   mvn -B test -Dtest=StartTest [-Dstart.folder=/path/to/pictures]
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int screens;

    @Test
    public void startShowsConsentThenTheMainScreenWithTheFolderPictures() throws Exception {
        File folder = System.getProperty("start.folder") != null ? new File(System.getProperty("start.folder")) : copyOfTestPictures();
        Activity main = start(folder);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals(countPictures(folder), find(main.getWindow().getDecorView(), R.id.thumbnail_preview).size());
    }

    public Activity start(File folder) throws Exception {
        MediaProvider.root = folder;
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MultiInstanceInvalidationService.class),
                Robolectric.setupService(MultiInstanceInvalidationService.class).onBind(new Intent()));
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = open(launch);
        Activity consent = open(shadowOf(launcher).getNextStartedActivityForResult().intent);
        show(consent, "consent");
        consent.findViewById(R.id.ToSConsentCheckBox).performClick();
        consent.findViewById(R.id.ToSButtonAccept).performClick();
        idle();
        Activity main = open(shadowOf(consent).getNextStartedActivity());
        grantAtPrompt(main);
        // the scan and the thumbnails run in the background
        int pictures = countPictures(folder);
        for (int i = 0; i < 200 && !thumbnailsShown(main, pictures); i++) {
            Thread.sleep(100);
            idle();
        }
        show(main, "main");
        return main;
    }

    private static boolean thumbnailsShown(Activity activity, int count) {
        List<View> thumbnails = find(activity.getWindow().getDecorView(), R.id.thumbnail_preview);
        return thumbnails.size() >= count && thumbnails.stream().allMatch(view -> ((ImageView) view).getDrawable() instanceof BitmapDrawable);
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    // the user answers the permission prompt with "allow"
    private void grantAtPrompt(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++screens, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        for (View view : find(root, 0)) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + String.join(" | ", texts));
    }

    // the shown views with this id (0: every view)
    private static List<View> find(View view, int id) {
        List<View> found = new ArrayList<>();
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

    private static int countPictures(File folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            return (int) files.filter(Files::isRegularFile).count();
        }
    }

    private File copyOfTestPictures() throws Exception {
        Path source = new File(getClass().getResource("/pictures").toURI()).toPath();
        Path target = Files.createTempDirectory("pictures");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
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
