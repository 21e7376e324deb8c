/*
 * Converts between the list's scroll offset and the fast scroller's thumb position, both as a
 * fraction from 0 to 1. computeScrollPosition and computeTouchPosition produce that fraction from
 * the list and from a touch. computeScrollTarget turns a fraction back into an adapter position
 * and pixel offsets by summing heights from sizeProvider, which must be set before that call.
 */
package app.fastscroll.helper;

import android.view.MotionEvent;

import app.fastscroll.sizing.ItemSizeProvider;
import app.util.Utilities;

import com.skt.prod.cloud.activities.view.NestedRecyclerView;
import com.skt.prod.cloud.activities.view.fastscroller.RecyclerViewVerticalFastScroller;

public class FastScrollerHelper extends FastScrollerBase {

    public ItemSizeProvider sizeProvider;
    /**
     * Screen-location buffer that each computeTouchPosition call overwrites.
     */
    public int[] location = new int[2];

    public float computeScrollPosition(NestedRecyclerView recyclerView, RecyclerViewVerticalFastScroller fastScroller) {
        if (recyclerView == null)
            return 0f;

        float scrolledY = recyclerView.getScrolledY();
        int scrollRange = recyclerView.getTotalScrollRange();
        int adjScrollRange = scrollRange - fastScroller.getHeight();
        int paddingTop = recyclerView.getPaddingTop();
        int paddingBottom = recyclerView.getPaddingBottom();

        // Divides by the list's range, less the scroller height, plus both paddings. Example:
        // range 2000, scroller 500, no padding and scrolledY 750 give 750 / 1500 = 0.5.
        return Utilities.clamp(0f, 1f,
                scrolledY / (float) (adjScrollRange + paddingTop + paddingBottom)
        );
    }

    public float computeTouchPosition(RecyclerViewVerticalFastScroller fastScroller, MotionEvent event) {
        fastScroller.getLocationOnScreen(location);

        // Example: scroller top on screen 100, inner top padding 20, height 520 and no bottom
        // padding give a track of 500, so rawY 370 maps to (370 - 20 - 100) / 500 = 0.5.
        return Utilities.clamp(0f, 1f,
                (event.getRawY() - fastScroller.getInternalPaddingTop() - location[1])
                        / (float) (fastScroller.getHeight() - fastScroller.getInternalPaddingTop() - fastScroller.getInternalPaddingBottom())
        );
    }

    public void computeScrollTarget(NestedRecyclerView recyclerView, float visibleFraction, float position, int[] outTarget) {
        int scrollRange = recyclerView.getTotalScrollRange();
        int visibleRange = recyclerView.getHeight();
        int paddingTop = recyclerView.getPaddingTop();
        int paddingBottom = recyclerView.getPaddingBottom();
        int adjScrollRange = scrollRange - visibleRange;
        float totalScrollableRange = adjScrollRange + paddingBottom + paddingTop;
        int scrollPosition = (int) (position * totalScrollableRange);
        int position1 = 0;
        int totalHeight = 0;

        int size = recyclerView.getAdapter().getItemCount();
        // find the first item whose bottom reaches the scroll position
        for (; position1 < size; position1++) {
            float height = sizeProvider.getItemHeight(position1);
            totalHeight = (int) (totalHeight + height);
            if (totalHeight >= scrollPosition) {
                // Steps back to this item's top. Example: heights of 100 and scrollPosition 250
                // stop at index 2 with totalHeight 200. If no item reaches the position, the index
                // ends at the item count.
                totalHeight = (int) (totalHeight - height);
                break;
            }
        }
        // outTarget needs three slots: the index, then the item top minus scrollPosition (here
        // -50, and zero or less for a non-negative position), then scrollPosition minus
        // visibleFraction of the range.
        outTarget[0] = position1;
        outTarget[1] = totalHeight - scrollPosition;
        outTarget[2] = (int) (scrollPosition - totalScrollableRange * visibleFraction);
    }
}
