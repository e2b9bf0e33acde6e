package com.velnerex.rallavik.Databaseroom;

import android.content.Context;
import android.util.Log;

import c2.g_2;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Set the size of the DiskCache
        int diskCacheSizeBytes = 1024 * 1024 * 80; // 80 MB
        builder.setDiskCache(new g_2(context, diskCacheSizeBytes));
        builder.setLogLevel(Log.ERROR);
    }

}
