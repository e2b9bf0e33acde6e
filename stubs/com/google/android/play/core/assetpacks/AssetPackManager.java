package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

// Stand-in for Play Core's AssetPackManager (Play Asset Delivery, which needs the Play Store to download packs). The packs
// that the app holds (the folders assetpackdetect and assetpackfacenet beside the app, which the build puts on the classpath
// under assetpacks/<pack name>) are installed as Play installs them: fetch of a held pack that is not installed yet tells
// every registered listener, on the main thread, that it is DOWNLOADING (all its bytes), copies its files to the install
// location assetpacks/<pack name> under the app's files dir, then tells them it is COMPLETED. An installed pack is COMPLETED
// and located in that folder; any other pack is NOT_INSTALLED and has no location.
public class AssetPackManager {
    final Context context;
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AssetPackManager(Context context) {
        this.context = context;
    }

    public synchronized void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    // the location of an installed pack, null when the pack is not installed
    public AssetPackLocation getPackLocation(String packName) {
        File folder = packFolder(packName);
        if (!folder.isDirectory()) {
            return null;
        }
        return new AssetPackLocation(folder.getAbsolutePath(), folder.getAbsolutePath());
    }

    public Task<AssetPackStates> fetch(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        long totalBytes = 0;
        for (final String packName : packNames) {
            final File held = heldPack(packName);
            final AssetPackState state = held != null && !packFolder(packName).isDirectory()
                    ? new AssetPackState(packName, AssetPackStatus.PENDING, 0, sizeOf(held)) : stateOf(packName);
            states.put(packName, state);
            totalBytes += state.totalBytesToDownload();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state.status() == AssetPackStatus.PENDING && !packFolder(packName).isDirectory()) {
                        report(new AssetPackState(packName, AssetPackStatus.DOWNLOADING, state.totalBytesToDownload(), state.totalBytesToDownload()));
                        install(held, packFolder(packName));
                    }
                    report(stateOf(packName));
                }
            });
        }
        return Tasks.forResult(new AssetPackStates(totalBytes, states));
    }

    private void report(AssetPackState state) {
        List<AssetPackStateUpdateListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (AssetPackStateUpdateListener listener : current) {
            listener.onStateUpdate(state);
        }
    }

    // the pack's folder that the app holds, null when the app holds no pack of that name
    private static File heldPack(String packName) {
        URL held = AssetPackManager.class.getClassLoader().getResource("assetpacks/" + packName);
        return held != null ? new File(URI.create(held.toString())) : null;
    }

    // copies the pack's files beside the install location, then moves them there at once (getPackLocation sees all or none)
    private static void install(File held, File folder) {
        File partial = new File(folder.getPath() + ".part");
        folder.getParentFile().mkdirs();
        try {
            Path from = held.toPath();
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, partial.toPath().resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            Files.move(partial.toPath(), folder.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("asset pack " + held + " not installed", e);
        }
    }

    private File packFolder(String packName) {
        return new File(new File(context.getFilesDir(), "assetpacks"), packName);
    }

    private AssetPackState stateOf(String packName) {
        File folder = packFolder(packName);
        if (!folder.isDirectory()) {
            return new AssetPackState(packName, AssetPackStatus.NOT_INSTALLED, 0, 0);
        }
        long size = sizeOf(folder);
        return new AssetPackState(packName, AssetPackStatus.COMPLETED, size, size);
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
