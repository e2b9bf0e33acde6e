package gallery;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerex.rallavik.R;

/**
 * Draws the header of the top visible week over the list, pushed up by the next header as it
 * scrolls in. The adapter must be a PhotoAdapter, because its list is read directly.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    public final HeaderProvider adapter;
    /**
     * Set on every draw by fixLayoutSize, and 0 until the first draw.
     */
    public int headerHeight;

    public StickyHeaderDecoration(RecyclerView rv, HeaderProvider adapter) {
        this.adapter = adapter;

        rv.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                float contactY = e.getY();

                if(contactY <= headerHeight) {
                    //the touch is inside the sticky header; it is still passed on to the recyclerview
                 }

                // Never intercepts, so rows under the header still receive their touches.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        //show the top header with the text of the nearest previous header
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        //walk back to the nearest header row
        int headerPosition = topChildPosition;
        // If no header lies above, position 0 is used.
        while(!adapter.isHeader(headerPosition)) {
            headerPosition--;
            if(headerPosition < 0){
                headerPosition = 0;
                break;
            }
        }

        String currentHeaderText = ((PhotoAdapter) adapter).differ.getCurrentList().get(headerPosition).getWeekRange(parent.getContext());

        //create by inflation a header viewholder
        View currentHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_holder_layout, parent, false);
        ((TextView)currentHeader.findViewById(R.id.header_text)).setText(currentHeaderText);

        fixLayoutSize(parent, currentHeader);

        // Now let's calculate a Y-position to draw this header.
        // Basically we want to render it at the top, but we'll push it up if there's another header
        // that's close.
        View child = null;
        for(int i=0;i<parent.getChildCount();++i) {
            View candidate = parent.getChildAt(i);

            // find the row that crosses the bottom edge of the sticky header
            if (candidate.getBottom() > headerHeight && candidate.getTop() <= headerHeight) {
                child = candidate;
                break;
            }
        }

        // When that row is the next header, the sticky header sits just above it. For example, a
        // next header with its top at 30 and a height of 48 draws the sticky one at -18.
        if(child!=null&&adapter.isHeader(parent.getChildAdapterPosition(child))) {
            canvas.save();
            canvas.translate(0, child.getTop() - currentHeader.getHeight());
            currentHeader.draw(canvas);
            canvas.restore();
        }
        else {
            canvas.save();
            canvas.translate(0, 0);
            currentHeader.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Measures the header view to make sure its size is greater than 0 and will be drawn
     */
    @SuppressWarnings("ConstantConditions")
    private void fixLayoutSize(ViewGroup parent, View view) {

        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // The width is fixed to the list's width, and the height is left unspecified so the header
        // takes its own height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        // Stores the measured height for the touch check and the push-up search.
        view.layout(0, 0, view.getMeasuredWidth(), headerHeight = view.getMeasuredHeight());
    }
}
