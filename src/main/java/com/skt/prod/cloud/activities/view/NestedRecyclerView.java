/*
 * A RecyclerView that reports its scroll offset and total scroll range from item sizes given by an
 * ItemSizeProvider, not from the laid-out views. It registers an observer on whichever adapter is
 * set. On change, insert or remove notifications, the cached total range is fetched again from the
 * provider. getScrolledY adds up the provider's heights to place the first visible item, and it
 * needs a LinearLayoutManager.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pager.ItemChangeAnimator;
import app.fastscroll.sizing.ItemSizeProvider;
import app.anim.marker.AnimationTarget;

public class NestedRecyclerView extends RecyclerView implements AnimationTarget {
    /**
     * Cached total height; it keeps its last value, initially 0, until an adapter notification
     * arrives while a provider is set.
     */
    public int totalScrollRange;
    public ItemSizeProvider scrollSizeProvider;

    public AdapterDataObserver scrollObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateScrollRange();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateScrollRange();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            updateScrollRange();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateScrollRange();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateScrollRange();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Do nothing
        }
    };

    public NestedRecyclerView(Context context) {
        super(context);
        this.setItemAnimator(new ItemChangeAnimator());
    }

    public NestedRecyclerView(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.setItemAnimator(new ItemChangeAnimator());
    }

    public void updateScrollRange() {
        if (scrollSizeProvider != null) {
            totalScrollRange = scrollSizeProvider.getTotalHeight();
        }
    }

    public int getHeaderHeight() {
        return scrollSizeProvider != null ? scrollSizeProvider.getItemHeight(0) : 0;
    }

    // Sums the provider's item sizes up to the first visible item and subtracts that item's bottom.
    public int getScrolledY() {
        if (scrollSizeProvider == null) {
            return 0;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstItemPosition == NO_POSITION) {
            return 0;
        }

        View firstVisibleChild = layoutManager.findViewByPosition(firstItemPosition);
        if (firstVisibleChild == null) {
            return 0;
        }

        int firstItemOffsetY = 0;
        // e.g. heights 100, 200 and 150, with item 1 first visible and its bottom at 120: the sum
        // is 100+200 = 300, and 300 - 120 + a top padding of 0 gives 180 pixels scrolled.
        for (int i = 0; i <= firstItemPosition; i++) {
            firstItemOffsetY += scrollSizeProvider.getItemHeight(i);
        }
        return firstItemOffsetY - firstVisibleChild.getBottom() + getPaddingTop();
    }

    public int getTotalScrollRange() {
        return totalScrollRange;
    }

    @Override
    public void setAdapter(Adapter newAdapter) {
        // The observer moves from the old adapter to the new one, so notifications from a replaced
        // adapter no longer touch the range.
        Adapter oldAdapter = this.getAdapter();

        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(scrollObserver);
        }

        super.setAdapter(newAdapter);

        if (newAdapter != null) {
            newAdapter.registerAdapterDataObserver(scrollObserver);
        }
    }

    public void setScrollSizeProvider(ItemSizeProvider provider) {
        // Setting a provider does not recompute the range; that happens on the next adapter
        // notification.
        this.scrollSizeProvider = provider;
    }

    public ItemSizeProvider getScrollSizeProvider() {
        return scrollSizeProvider;
    }
}
