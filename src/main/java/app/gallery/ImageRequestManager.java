package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, n2.f_2 connectivityMonitor, n2.k_2 treeNode, Context context) {
        super(glide, connectivityMonitor, treeNode, context);
    }
    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Bitmap> b() {
        return (ImageRequestBuilder<Bitmap>) a(Bitmap.class).G_2(RequestManager.z);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<Drawable> k() {
        return (ImageRequestBuilder<Drawable>) super.k();
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> loadUri(@Nullable Uri uri) {
        RequestBuilder<Drawable> requestBuilder = k();
        requestBuilder.N(uri);
        return (ImageRequestBuilder<Drawable>) requestBuilder;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> loadResourceId(@Nullable Integer resourceId) {
        return (ImageRequestBuilder<Drawable>) k().O(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> RequestBuilder<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(o, this, resourceClass, p);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<Drawable> p(@Nullable String uri) {
        RequestBuilder<Drawable> requestBuilder = k();
        requestBuilder.Q(uri);
        return (ImageRequestBuilder<Drawable>) requestBuilder;
    }

    @Override
    public void r(@NonNull q2.g_2 toApply) {
        if (toApply instanceof ImageOptions) {
            super.r(toApply);
        } else {
            super.r(new ImageOptions().fromOptions(toApply));
        }
    }
}
