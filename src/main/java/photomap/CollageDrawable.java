/*
 * The list is drawn in order, each photo into one cell of the bounds: cell picks the part, draw
 * makes a square that covers it and clips the photo to it. Only the first four are drawn, while
 * alpha and colour filters go to every drawable in the list.
 */
package photomap;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

// The icon of a cluster: up to four photos side by side (one: whole; two: halves; three: a half and two quarters; four: quarters),
// each covering its part
public class CollageDrawable extends Drawable {
    private final List<Drawable> drawables;

    public CollageDrawable(List<Drawable> drawables) {
        this.drawables = drawables;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // An empty list draws nothing; a fifth or later drawable is ignored here.
        int count = Math.min(4, drawables.size());
        for (int i = 0; i < count; i++) {
            Rect cell = cell(bounds, count, i);
            // The square over the cell's longer side covers the cell fully: a 50 x 100 half gets a
            // 100 x 100 square centred on it, and 25 px on each side are clipped off.
            int side = Math.max(cell.width(), cell.height());
            int left = cell.centerX() - side / 2;
            int top = cell.centerY() - side / 2;
            Drawable drawable = drawables.get(i);
            drawable.setBounds(left, top, left + side, top + side);
            // Save, clip and restore keep each photo inside its cell and stop one cell's clip from
            // applying to the next.
            canvas.save();
            canvas.clipRect(cell);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * For three photos index 0 is the left half, 1 the top right quarter and 2 the bottom right
     * one; with 100 x 100 bounds index 2 gives (50, 50, 100, 100).
     */
    private static Rect cell(Rect bounds, int count, int index) {
        int middleX = bounds.centerX();
        int middleY = bounds.centerY();
        if (count == 1) {
            return new Rect(bounds);
        } else if (index == 0 && count < 4) {
            return new Rect(bounds.left, bounds.top, middleX, bounds.bottom);
        } else if (count == 2) {
            return new Rect(middleX, bounds.top, bounds.right, bounds.bottom);
        } else if (count == 3) {
            return index == 1 ? new Rect(middleX, bounds.top, bounds.right, middleY) : new Rect(middleX, middleY, bounds.right, bounds.bottom);
        }
        // Reached only for four photos: even indices go left, 0 and 1 go on top, so 3 is the
        // bottom right quarter.
        int left = index % 2 == 0 ? bounds.left : middleX;
        int top = index < 2 ? bounds.top : middleY;
        return new Rect(left, top, index % 2 == 0 ? middleX : bounds.right, index < 2 ? middleY : bounds.bottom);
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable drawable : drawables) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable drawable : drawables) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the photos hold.
        return PixelFormat.TRANSLUCENT;
    }
}
