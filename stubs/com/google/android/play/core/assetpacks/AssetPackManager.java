package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for Play Core's AssetPackManager (Play Asset Delivery, which needs the Play Store to download packs). Each pack is
// served from the folder assetpacks/<pack name> under the app's files dir, filled beforehand (by the start command or a test).
// A pack whose folder is there is COMPLETED and located in that folder; any other pack is NOT_INSTALLED and has no location.
// As in Play Core, fetch answers every registered listener with the state of each pack, on the main thread.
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
        for (String packName : packNames) {
            final AssetPackState state = stateOf(packName);
            states.put(packName, state);
            totalBytes += state.totalBytesToDownload();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<AssetPackStateUpdateListener> current;
                    synchronized (AssetPackManager.this) {
                        current = new ArrayList<>(listeners);
                    }
                    for (AssetPackStateUpdateListener listener : current) {
                        listener.onStateUpdate(state);
                    }
                }
            });
        }
        return Tasks.forResult(new AssetPackStates(totalBytes, states));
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
