package app.gallery;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;

public final class ImageOptions extends q2.g_2 {

    @CheckResult
    @Override
    public q2.a_2 c(q2.a_2<?> other) {
        return (ImageOptions) super.c(other);
    }

    @CheckResult
    @Override
    public q2.a_2 d() {
        return (ImageOptions) super.d();
    }

    @CheckResult
    @Override
    public q2.a_2 e() {
        return (ImageOptions) super.e();
    }

    @CheckResult
    @Override
    public q2.a_2 E(boolean transcode) {
        return (ImageOptions) super.E(transcode);
    }

    @CheckResult
    @Override
    public q2.a_2 C(@NonNull x1.h_2<Bitmap> transformation) {
        return (ImageOptions) D(transformation, true);
    }

    @CheckResult
    @Override
    public q2.a_2 g(@NonNull Class<?> resourceClass) {
        return (ImageOptions) super.g(resourceClass);
    }

    @CheckResult
    @Override
    public q2.a_2 h(@NonNull a2.k_2 strategy) {
        return (ImageOptions) super.h(strategy);
    }

    @CheckResult
    @Override
    public q2.a_2 i() {
        return (ImageOptions) super.i();
    }

    @CheckResult
    @Override
    public q2.a_2 j(@NonNull h2.k_2 downsampleStrategy) {
        return (ImageOptions) super.j(downsampleStrategy);
    }

    @CheckResult
    @Override
    public q2.a_2 k(int resourceId) {
        return (ImageOptions) super.k(resourceId);
    }

    @CheckResult
    @Override
    public q2.a_2 l(int resourceId) {
        return (ImageOptions) super.l(resourceId);
    }

    @CheckResult
    @Override
    public q2.a_2 m() {
        q2.a_2 options = A(h2.k_2.a, new h2.p_2());
        options.M = true;
        return (ImageOptions) options;
    }

    @CheckResult
    @Override
    public q2.a_2 p() {
        return (ImageOptions) super.p();
    }

    @CheckResult
    @Override
    public q2.a_2 q() {
        return (ImageOptions) super.q();
    }

    @CheckResult
    @Override
    public q2.a_2 r() {
        return (ImageOptions) super.r();
    }

    @CheckResult
    @Override
    public q2.a_2 t(int overrideWidth, int overrideHeight) {
        return (ImageOptions) super.t(overrideWidth, overrideHeight);
    }

    @CheckResult
    @Override
    public q2.a_2 u(@NonNull Priority priority) {
        return (ImageOptions) super.u(priority);
    }

    @CheckResult
    @Override
    public <T> q2.a_2 w(
            @NonNull x1.d_2<T> option, @NonNull T value) {
        return (ImageOptions) super.w(option, value);
    }

    @CheckResult
    @Override
    public q2.a_2 x(@NonNull x1.c_2 signature) {
        return (ImageOptions) super.x(signature);
    }

    @CheckResult
    @Override
    public q2.a_2 y(float sizeMultiplier) {
        return (ImageOptions) super.y(sizeMultiplier);
    }

    @CheckResult
    @Override
    public q2.a_2 z(boolean skipMemoryCache) {
        return (ImageOptions) super.z(skipMemoryCache);
    }

    @Override
    public Object clone() {
        return (ImageOptions) super.f_4();
    }

    @CheckResult
    @Override
    public q2.a_2 f_4() {
        return (ImageOptions) super.f_4();
    }

    @CheckResult
    @Override
    public q2.a_2 o() {
        H = true;
        return this;
    }

    public ImageOptions fromOptions(q2.a_2<?> options) {
        return (ImageOptions) super.c(options);
    }

}
