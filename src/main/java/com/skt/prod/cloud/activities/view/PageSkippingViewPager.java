package com.skt.prod.cloud.activities.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the folder screens. It can jump straight to a page, skipping the ones between,
 * and its swiping can be switched off.
 */
public class PageSkippingViewPager extends ViewPager {
    private boolean touchEnabled = true;

    public PageSkippingViewPager(Context context) {
        super(context);
    }

    public PageSkippingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns swiping between pages on or off. */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /** Goes straight to the page, with or without the scroll animation. */
    public void skippedArrow(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchEnabled && super.onTouchEvent(ev);
    }
}
