/*
 * A FrameLayout that draws a black overlay over its children, with opacity set through
 * DimAmountListener; a dim amount of zero or less draws nothing.
 */
package com.skt.prod.cloud.activities.view.dimmable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.dim.listener.DimAmountListener;

public class DimmableFrameLayout extends FrameLayout implements DimAmountListener {
    public float dimAmount;

    public DimmableFrameLayout(Context context) {
        super(context);
    }

    public DimmableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The overlay is drawn after the children so it covers them; a dim amount of 0.5 gives
        // alpha (int) 127.5 = 127.
        super.dispatchDraw(canvas);
        float f = this.dimAmount;
        if (f > 0.0f) {
            canvas.drawColor(Color.argb((int) (f * 255.0f), 0, 0, 0));
        }
    }

    @Override
    public void setDimAmount(float amount) {
        // Redraws only when the value changes, so repeating the same amount costs nothing.
        if (this.dimAmount != amount) {
            this.dimAmount = amount;
            invalidate();
        }
    }
}
