package imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapScaler {
    // Scales the bitmap by one factor to fit into width x height and puts it in the top left corner of a
    // width x height bitmap (the rest stays transparent black), so a box found in the result maps back to the source
    // by multiplying with max(source width, source height) / width for a square target.
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        float factor = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale(factor, factor);
        new Canvas(scaled).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }
}
