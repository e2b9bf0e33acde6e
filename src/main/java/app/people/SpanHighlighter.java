/*
 * Glide bitmap transformation that cuts a square out of the source image around a box given by
 * offset and size, then scales it to 200 px per side. The disk cache key, equals and hashCode all
 * use the same four values, so Glide treats each distinct box as a separate transformation.
 */
package app.people;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class SpanHighlighter extends BitmapTransformation {
    public final String cacheKey = SpanHighlighter.class.getName();
    public final int offsetX;
    public final int offsetY;
    public final int width;
    public final int height;

    public SpanHighlighter(int offsetX, int offsetY, int width, int height) {
        super();

        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((cacheKey + offsetX + offsetY + width + height).getBytes(Key.CHARSET));
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform,
                    int outWidth, int outHeight) {
        // crop a square around the given centre and scale it to 200 px
        int pixelWidth = Math.max(width, height);
        // Origin starts half a side before the offset, clamped at zero; offset (300, 200) with
        // size 100x60 gives side 100 and origin (250, 150).
        int pixelX = Math.max(0, offsetX - Math.round(0.5f * pixelWidth));
        int pixelY = Math.max(0, offsetY - Math.round(0.5f * pixelWidth));
        // Padding half a side on each edge doubles the side (100 to 200), capped at the image
        // width, then at the height.
        pixelWidth = Math.min(toTransform.getWidth(), pixelWidth + (int) (0.5f * pixelWidth) * 2);
        pixelWidth = Math.min(toTransform.getHeight(), pixelWidth);
        // Moves the square back inside when it overruns the right or bottom edge.
        if (pixelX + pixelWidth > toTransform.getWidth()) pixelX = toTransform.getWidth() - pixelWidth;
        if (pixelY + pixelWidth > toTransform.getHeight()) pixelY = toTransform.getHeight() - pixelWidth;
        // A 200 px crop keeps scale 1; a 400 px crop halves it.
        float scale = 200.0f / pixelWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(toTransform, pixelX, pixelY,
                pixelWidth, pixelWidth, matrix, false);
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof SpanHighlighter) {
            SpanHighlighter other = (SpanHighlighter) o;
            return other.offsetX == offsetX && other.offsetY == offsetY
                    && other.height == height && other.width == width;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = cacheKey.hashCode();
        result += Integer.toString(height).hashCode();
        result += Integer.toString(width).hashCode();
        result += Integer.toString(offsetX).hashCode();
        result += Integer.toString(offsetY).hashCode();
        return result;
    }
}
