/*
 * Sets Glide's app-wide options when Glide initializes: a size-capped disk cache in internal cache
 * storage, and error-only logging.
 */
package com.velnerex.rallavik.Databaseroom;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Set the size of the DiskCache
        int diskCacheSizeBytes = 1024 * 1024 * 80; // 80 MB
        // 1024 * 1024 * 80 gives 83,886,080 bytes, the most the disk cache may hold.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));
        builder.setLogLevel(Log.ERROR);
    }

}
