/*
 * A RelativeLayout whose height is measured under the same spec as its width, so with an exact
 * width the cell comes out square.
 */
package com.velnerex.rallavik.viewpager.Fotosbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
