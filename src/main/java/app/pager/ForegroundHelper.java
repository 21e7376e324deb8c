/*
 * Manages one foreground Drawable for a host view. It reads the drawable from the first
 * ForegroundView style attribute, hooks the drawable's callback to the host, and keeps the host's
 * draw flag, drawable state and touch hotspot in step. The host is expected to forward its own
 * state, jump and hotspot calls to the matching methods, and does the drawing itself.
 */
package app.pager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import app.databinding.AppStyleable;

public class ForegroundHelper {
    public View view;
    public Drawable foreground;

    public ForegroundHelper(View hostView) {
        this.view = hostView;
    }

    /**
     * With null attrs nothing is read; when no drawable is found, the current foreground is left
     * as it is.
     */
    public void loadAttributes(Context context, AttributeSet attrs, int baseAttrId, int baseStyle) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppStyleable.ForegroundView, baseAttrId, baseStyle);
            Drawable foregroundDrawable = a.getDrawable(0);
            if (foregroundDrawable != null) {
                setForeground(foregroundDrawable);
            }
            a.recycle();
        }
    }

    public void jumpToCurrentState() {
        if (this.foreground != null) {
            this.foreground.jumpToCurrentState();
        }
    }

    /**
     * Passing the instance already held does nothing.
     */
    public void setForeground(Drawable foreground) {
        if (this.foreground != foreground) {
            // Detaching the old drawable stops it from invalidating the host or scheduling
            // animation frames on it.
            if (this.foreground != null) {
                this.foreground.setCallback(null);
                this.view.unscheduleDrawable(this.foreground);
            }
            this.foreground = foreground;
            if (foreground != null) {
                // Drawing is switched on while a foreground exists and off again when it is
                // cleared.
                this.view.setWillNotDraw(false);
                foreground.setCallback(this.view);
                // A stateful drawable takes the host's current state at once, such as pressed or
                // focused.
                if (foreground.isStateful()) {
                    foreground.setState(this.view.getDrawableState());
                }
            } else {
                this.view.setWillNotDraw(true);
            }
            this.view.invalidate();
        }
    }

    public void refreshState() {
        if (this.foreground != null && this.foreground.isStateful()) {
            this.foreground.setState(this.view.getDrawableState());
        }
    }

    /**
     * Hotspots exist only from API 21; on older versions this does nothing.
     */
    @TargetApi(21)
    public void setHotspot(float x, float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.foreground != null) {
            this.foreground.setHotspot(x, y);
        }
    }

}
