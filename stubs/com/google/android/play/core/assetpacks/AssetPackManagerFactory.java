package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

// Stand-in for Play Core's AssetPackManagerFactory (Play Asset Delivery, com.google.android.play:asset-delivery, which needs the
// Play Store): hands out the app's one AssetPackManager, which serves the packs from folders on this device.
public final class AssetPackManagerFactory {
    // one per application: threads of an earlier application (a test's) keep their own
    private static final Map<Context, AssetPackManager> instances = new WeakHashMap<>();

    private AssetPackManagerFactory() {
    }

    public static synchronized AssetPackManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        AssetPackManager instance = instances.get(appContext);
        if (instance == null) {
            instance = new AssetPackManager(appContext);
            instances.put(appContext, instance);
        }
        return instance;
    }
}
