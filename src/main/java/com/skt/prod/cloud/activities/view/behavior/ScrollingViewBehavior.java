/*
 * A CoordinatorLayout behavior that keeps the AppBarLayout scrolling-view positioning but always
 * reports to the parent that the dependent child was not changed.
 */
package com.skt.prod.cloud.activities.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class ScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    public ScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        super.onDependentViewChanged(parent, child, dependency);
        // The base call still moves the child; returning false tells CoordinatorLayout that the
        // behavior did not change it.
        return false;
    }
}
