package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    public ImageRequestBuilder(@NonNull Glide glide, RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> apply(@NonNull q2.a_2<?> requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.G_2(requestOptions);
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> copy(){
        return (ImageRequestBuilder<TranscodeType>) e();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> k(int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.k(resourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> l(int value) {
        return (ImageRequestBuilder<TranscodeType>) super.l(value);
    }

    public ImageRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.t(width, height);
    }

    public ImageRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        T = uri;
        W = true;
        return this;
    }

    @Override
    public RequestBuilder<TranscodeType> F(@Nullable q2.f_2<TranscodeType> targetListener) {
        super.F(targetListener);
        return this;
    }

    public ImageRequestBuilder<TranscodeType> overrideSquare(int size) {
        return (ImageRequestBuilder<TranscodeType>) t(size, size);
    }

    public ImageRequestBuilder<TranscodeType> setSizeMultiplier(float sizeMultiplier) {
        if (sizeMultiplier < 0 || sizeMultiplier > 1) {
            throw new IllegalArgumentException("sizeMultiplier must be between 0 and 1");
        }
        this.V = sizeMultiplier;
        return this;
    }

    @Override
    public q2.a_2 C(@NonNull x1.h_2<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) D(transformation, true);
    }

    @Override
    public q2.a_2 E(boolean transcode) {
        return (ImageRequestBuilder<TranscodeType>) super.E(transcode);
    }

    @Override
    public RequestBuilder<TranscodeType> G_2(@NonNull q2.a_2<?> requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.G_2(requestOptions);
    }

    @Override
    public RequestBuilder<TranscodeType> N(@Nullable Uri uri) {
        T = uri;
        W = true;
        return this;
    }

    @Override
    public RequestBuilder<TranscodeType> O(@Nullable Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.O(resourceId);
    }

    @Override
    public RequestBuilder<TranscodeType> P(@Nullable Object model) {
        T = model;
        W = true;
        return this;
    }

    @Override
    public RequestBuilder<TranscodeType> Q(@Nullable String string) {
        T = string;
        W = true;
        return this;
    }

    @Override
    public q2.a_2 c(q2.a_2<?> requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.G_2(requestOptions);
    }

    @Override
    public q2.a_2 g(@NonNull Class<?> resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.g(resourceClass);
    }

    @Override
    public q2.a_2 h(@NonNull a2.k_2 strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.h(strategy);
    }

    @Override
    public q2.a_2 i() {
        return (ImageRequestBuilder<TranscodeType>) super.i();
    }

    @Override
    public q2.a_2 j(@NonNull h2.k_2 downsampleStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.j(downsampleStrategy);
    }

    @Override
    public q2.a_2 p() {
        return (ImageRequestBuilder<TranscodeType>) super.p();
    }

    @Override
    public q2.a_2 q() {
        return (ImageRequestBuilder<TranscodeType>) super.q();
    }

    @Override
    public q2.a_2 r() {
        return (ImageRequestBuilder<TranscodeType>) super.r();
    }

    @Override
    public q2.a_2 t(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.t(width, height);
    }

    @Override
    public q2.a_2 u(@NonNull Priority priority) {
        return (ImageRequestBuilder<TranscodeType>) super.u(priority);
    }

    @Override
    public <T> q2.a_2 w(@NonNull x1.d_2<T> option, @NonNull T value) {
        return (ImageRequestBuilder<TranscodeType>) super.w(option, value);
    }

    @Override
    public q2.a_2 x(@NonNull x1.c_2 signature) {
        return (ImageRequestBuilder<TranscodeType>) super.x(signature);
    }

    @Override
    public q2.a_2 y(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.y(sizeMultiplier);
    }

    @Override
    public q2.a_2 z(boolean skipMemoryCache) {
        return (ImageRequestBuilder<TranscodeType>) super.z(skipMemoryCache);
    }

    @Override
    public q2.a_2 f_4() {
        return clone();
    }

}
