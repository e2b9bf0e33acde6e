package com.google.android.play.core.assetpacks;

// Stand-in for Play Core's AssetPackStateUpdateListener: told each new state of an asset pack (see AssetPackManager).
public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
