/*
 * A NestedScrollView that exposes its scroll offset and content height through the same getters as
 * NestedRecyclerView. It can also cover its content with a black layer whose strength is set by
 * setDimAmount.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import app.dim.listener.DimAmountListener;
import app.anim.marker.AnimationTarget;

public class NestedScrollProviderScrollView extends NestedScrollView implements AnimationTarget, DimAmountListener {
    public float dimAmount;

    public NestedScrollProviderScrollView(Context context) {
        super(context);
    }

    public NestedScrollProviderScrollView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children; e.g. a dimAmount of 0.5 gives alpha 127 after truncation, a
        // half-transparent black.
        if (dimAmount > 0) {
            int dimAlpha = (int) (dimAmount * 255);
            int dimColor = Color.argb(dimAlpha, 0x00, 0x00, 0x00);
            canvas.drawColor(dimColor);
        }
    }

    public int getHeaderHeight() {
        return 0;
    }

    public int getScrolledY() {
        return getScrollY();
    }

    public int getTotalScrollRange() {
        // Needs the single scroll child to exist; the range is that child's full height.
        return getChildAt(0).getHeight();
    }

    @Override
    public void setDimAmount(float dimAmount) {
        if (this.dimAmount != dimAmount) {
            this.dimAmount = dimAmount;
            invalidate();
        }
    }
}
