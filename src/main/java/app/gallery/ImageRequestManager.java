/*
 * Glide RequestManager subclass that hands out ImageRequestBuilder instances and keeps its default
 * options as ImageOptions. The override of as creates each builder directly, while asBitmap,
 * asDrawable and the load overloads call the parent and cast, which works only while the parent
 * builds them through as. setRequestOptions converts any incoming RequestOptions so the stored
 * defaults always have the ImageOptions type.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }
    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.load(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable Integer resourceId) {
        return (ImageRequestBuilder<Drawable>) super.load(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Overriding this factory is what makes the casts in the other methods valid; glide and
        // context are fields inherited from the parent.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable String uri) {
        return (ImageRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toApply) {
        // An ImageOptions is stored as given; any other RequestOptions is copied into a new
        // ImageOptions through apply, which keeps its settings but changes the stored type.
        if (toApply instanceof ImageOptions) {
            super.setRequestOptions(toApply);
        } else {
            super.setRequestOptions(new ImageOptions().apply(toApply));
        }
    }
}
