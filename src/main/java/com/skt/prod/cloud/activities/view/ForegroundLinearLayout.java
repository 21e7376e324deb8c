/*
 * A LinearLayout that can show a foreground drawable when the device or the app's target SDK is
 * older than API 23, where the framework does not draw one for a LinearLayout. If the
 * construction-time check creates a ForegroundHelper, every override below sends foreground work
 * to it. The attributes are loaded once, the drawable is painted after the content, its bounds
 * follow the view size, and hotspot, state and jump calls are forwarded. With no helper, each
 * override falls back to the platform's own foreground handling.
 */
package com.skt.prod.cloud.activities.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.pager.ForegroundHelper;

public class ForegroundLinearLayout extends LinearLayout {

    /**
     * Null when the platform handles the foreground; every method checks it before use.
     */
    public ForegroundHelper foregroundDelegate;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initForeground(context, attrs, defStyleAttr, 0);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, hence the annotation;
     * the shorter constructors chain into the three-argument one with defStyleRes 0.
     */
    @TargetApi(21)
    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initForeground(context, attrs, defStyleAttr, defStyleRes);
    }

    // The platform handles foregrounds itself from API 23 on; below that the helper draws it.
    public final void initForeground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            foregroundDelegate = new ForegroundHelper(this);
            foregroundDelegate.loadAttributes(context, attrs, defStyleAttr, defStyleRes);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw runs first, so the foreground is painted over the background and the
        // children.
        super.draw(canvas);
        if (foregroundDelegate != null) {
            Drawable foreground = foregroundDelegate.foreground;
            if (foreground != null) {
                foreground.draw(canvas);
            }
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (foregroundDelegate != null) {
            foregroundDelegate.setHotspot(x, y);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (foregroundDelegate != null) {
            foregroundDelegate.refreshState();
        }
    }

    @Override
    public Drawable getForeground() {
        if (foregroundDelegate != null) {
            return foregroundDelegate.foreground;
        }
        return super.getForeground();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foregroundDelegate != null) {
            foregroundDelegate.jumpToCurrentState();
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Bounds cover the whole view, padding included; e.g. a 300x80 layout gives 0,0,300,80.
        if (foregroundDelegate != null && foregroundDelegate.foreground != null) {
            foregroundDelegate.foreground.setBounds(0, 0, width, height);
        }
    }

    @Override
    public void setForeground(Drawable foreground) {
        if (foregroundDelegate != null) {
            foregroundDelegate.setForeground(foreground);
        } else {
            super.setForeground(foreground);
        }
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        if (foregroundDelegate != null) {
            // Counting the helper's drawable as one of this view's own lets its invalidations and
            // animations redraw this view.
            return super.verifyDrawable(who) || who == this.foregroundDelegate.foreground;
        }
        return super.verifyDrawable(who);
    }

}
