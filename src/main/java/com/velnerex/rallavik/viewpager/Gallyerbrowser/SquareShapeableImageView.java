/*
 * Shapeable image view that stays square, taking its height from the width that the normal measure
 * pass produced.
 */
package com.velnerex.rallavik.viewpager.Gallyerbrowser;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.imageview.ShapeableImageView;

public class SquareShapeableImageView extends ShapeableImageView {
    public SquareShapeableImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Runs after super.onMeasure so the width already reflects the parent's spec; for example,
        // a measured 200x120 becomes 200x200.
        setMeasuredDimension(width, width);
    }
}
