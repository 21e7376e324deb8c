/*
 * A FrameLayout whose vertical scrollability comes from a descendant chosen by id, so a parent
 * that asks whether it can scroll gets the answer of an inner scrolling view. The id comes from
 * the first styleable attribute. The subtree of each added child is searched until the first match
 * is stored, and later searches then stop at once.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.databinding.AppStyleable;

public class ScrollDeterminableFrameLayout extends FrameLayout {

    public View scrollTarget;
    /**
     * Stays View.NO_ID when no id is given, and then no search runs.
     */
    public int scrollTargetId = View.NO_ID;

    public ScrollDeterminableFrameLayout(Context context) {
        this(context, null);
    }

    public ScrollDeterminableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, AppStyleable.ScrollDeterminableFrameLayout);
            scrollTargetId = attributes.getResourceId(0, View.NO_ID);
            attributes.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (scrollTargetId > 0) {
            this.findScrollTarget(child);
        }
    }

    // Delegates the vertical scroll check to the scroll target once it has been found.
    @Override
    public boolean canScrollVertically(int direction) {
        return scrollTarget == null ? super.canScrollVertically(direction) : scrollTarget.canScrollVertically(direction);
    }

    // Searches the view tree for the first view whose id equals scrollTargetId.
    public final void findScrollTarget(View searchTarget) {
        if (this.scrollTarget != null) {
            return;
        }

        if (searchTarget.getId() == scrollTargetId) {
            this.scrollTarget = searchTarget;
            return;
        }

        if (searchTarget instanceof ViewGroup) {
            // The search is depth-first in child order, so when several views share the id, the
            // first one reached wins.
            for (int i = 0, childCount = ((ViewGroup) searchTarget).getChildCount(); i < childCount; i++) {
                View child = ((ViewGroup) searchTarget).getChildAt(i);
                if (child != null) {
                    findScrollTarget(child);
                }
            }
        }
    }
}
