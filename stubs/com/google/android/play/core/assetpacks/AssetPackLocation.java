package com.google.android.play.core.assetpacks;

// Stand-in for Play Core's AssetPackLocation: where an installed asset pack is. Here a pack's folder holds its assets
// directly, so path() and assetsPath() both name that folder (see AssetPackManager).
public class AssetPackLocation {
    private final String path;
    private final String assetsPath;

    AssetPackLocation(String path, String assetsPath) {
        this.path = path;
        this.assetsPath = assetsPath;
    }

    public String path() {
        return path;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
