package com.google.android.play.core.assetpacks;

import android.content.Context;

// Stand-in for Play Core's AssetPackManagerFactory (Play Asset Delivery, com.google.android.play:asset-delivery, which needs the
// Play Store): hands out the app's one AssetPackManager, which serves the packs from folders on this device.
public final class AssetPackManagerFactory {
    private static AssetPackManager instance;

    private AssetPackManagerFactory() {
    }

    public static synchronized AssetPackManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new AssetPackManager(appContext);
        }
        return instance;
    }
}
