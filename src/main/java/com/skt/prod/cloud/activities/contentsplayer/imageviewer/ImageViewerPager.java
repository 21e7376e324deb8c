/*
 * Image viewer ViewPager that swaps in a decelerating Scroller and lets a ContentMarker callback
 * keep the pager from taking touches. When the callback's isTouchNeeded returns true,
 * onInterceptTouchEvent returns false, so the gesture stays with the child view; otherwise
 * ViewPager decides. IllegalArgumentException thrown by ViewPager's touch handling is caught, and
 * the event is reported as not handled.
 */
package com.skt.prod.cloud.activities.contentsplayer.imageviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import app.player.ContentMarker;

public class ImageViewerPager extends ViewPager {
    public ContentMarker checkImageViewTouchNeedCallback = null;

    public ImageViewerPager(Context context) {
        super(context);
        initScroller();
    }

    public ImageViewerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    // Replaces the pager's internal scroller (looked up by its field name) with a decelerating one
    public final void initScroller() {
        try {
            Field mScroller;
            // If the field is absent, or its type does not accept a Scroller, the exceptions below
            // are swallowed and the pager keeps its own scroller.
            mScroller = ViewPager.class.getDeclaredField("n");
            mScroller.setAccessible(true);
            Scroller scroller = new Scroller(getContext(), new DecelerateInterpolator());
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = false;

        if (checkImageViewTouchNeedCallback != null) {
            // The callback answers for the current page of the viewer.
            ret = checkImageViewTouchNeedCallback.isTouchNeeded();
        }

        // True means the current page needs the touch, so the pager does not intercept it.
        if (ret) {
            return false;
        }

        try {
            // On IllegalArgumentException the event falls through to return false, so the pager
            // does not intercept.
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // On IllegalArgumentException the event falls through to return false, reported as not
            // consumed.
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
        }

        return false;
    }

    /**
     * Passing null turns the check off and restores plain ViewPager interception.
     */
    public void setCheckImageViewTouchNeedCallback(ContentMarker callback) {
        checkImageViewTouchNeedCallback = callback;
    }
}
