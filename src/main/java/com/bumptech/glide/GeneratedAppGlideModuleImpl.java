package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.velnerex.rallavik.Databaseroom.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

// What Glide's annotation processor generates for MyAppGlideModule (written by hand: the build runs no processor).
// Glide.get finds this class by name, applies MyAppGlideModule's options and builds its request managers
// with GeneratedRequestManagerFactory, so Glide.with and GlideApp.with return app.gallery.ImageRequestManager.
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule;

    /**
     * Glide makes this class by reflection with a Context, so the constructor keeps that parameter
     * although it does not use it.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new MyAppGlideModule();
        if (Log.isLoggable("Glide", Log.DEBUG)) {
            Log.d("Glide", "Discovered AppGlideModule from annotation: com.velnerex.rallavik.Databaseroom.MyAppGlideModule");
        }
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Whether Glide also reads modules from the manifest is left to MyAppGlideModule.
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    @NonNull
    public Set<Class<?>> getExcludedModuleClasses() {
        // No library module is left out.
        return Collections.emptySet();
    }

    @Override
    @NonNull
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // This is package-private in GeneratedAppGlideModule, so this class has to stay in
        // com.bumptech.glide.
        return new GeneratedRequestManagerFactory();
    }
}
