/*
 * Gives an AppCompatTextView the same foreground support as ForegroundLinearLayout. Below API 23,
 * on the device or as the app's target, a ForegroundHelper loads the foreground attributes and
 * each override forwards drawing, sizing, hotspot and state changes to it. Otherwise the
 * platform's foreground is used unchanged.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import app.pager.ForegroundHelper;

import androidx.appcompat.widget.AppCompatTextView;

public class ForegroundTextView extends AppCompatTextView {
    /**
     * Set only in the constructor; null means the platform's own foreground methods are used.
     */
    public ForegroundHelper foregroundDelegate;

    public ForegroundTextView(Context context) {
        this(context, null);
    }

    public ForegroundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The platform handles foregrounds itself from API 23 on; below that the helper draws it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            foregroundDelegate = new ForegroundHelper(this);
            // defStyleRes is always 0 here because this class has no four-argument constructor.
            foregroundDelegate.loadAttributes(context, attrs, defStyleAttr, 0);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw runs first, so the text is drawn under the foreground.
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
        // The helper is refreshed after the text view's own update, on each pressed, focused or
        // similar state change.
        super.drawableStateChanged();
        if (foregroundDelegate != null) {
            foregroundDelegate.refreshState();
        }
    }

    @Override
    public Drawable getForeground() {
        // With a helper present, its drawable is returned even when it is null, never the
        // platform's.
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
        if (foregroundDelegate != null) {
            if (foregroundDelegate.foreground != null) {
                // The foreground spans the full view, from 0,0 to width,height, padding included.
                foregroundDelegate.foreground.setBounds(0, 0, width, height);
            }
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
            // Accepting the helper's drawable lets its invalidations and animations redraw this
            // view.
            return super.verifyDrawable(who) || who == foregroundDelegate.foreground;
        } else {
            return super.verifyDrawable(who);
        }
    }
}
