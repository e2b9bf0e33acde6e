/*
 * Constraint layout whose height is forced from the width it is offered, not from its content or
 * the parent's height limit.
 */
package com.velnerex.rallavik.viewpager.Detectionsbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.constraintlayout.widget.ConstraintLayout;

public class RectangleDetectionsConstraintLayout extends ConstraintLayout {

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myPadding = 15;
        int parentPadding = 15;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int padding2px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, myPadding, getContext().getResources().getDisplayMetrics());
        // myPadding is scaled from sp to pixels, but parentPadding is subtracted as raw pixels;
        // for example, width 300 at a 2x scale gives 300 + 30 - 15 = 315.
        int cellHeight = width + padding2px - parentPadding;
        // EXACTLY makes the children measure against this fixed height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
    }

    public RectangleDetectionsConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
