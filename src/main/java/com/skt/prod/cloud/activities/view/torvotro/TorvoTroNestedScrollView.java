package com.skt.prod.cloud.activities.view.torvotro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

/**
 * Vertical scroll container of the thumbnail grid. Adds a settable fling friction on top of
 * NestedScrollView: a higher friction shortens a fling, a lower one lengthens it.
 */
public class TorvoTroNestedScrollView extends NestedScrollView {
    public float friction = ViewConfiguration.getScrollFriction();

    public TorvoTroNestedScrollView(Context context) {
        super(context);
    }

    public TorvoTroNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFriction(float friction) {
        this.friction = friction;
    }

    @Override
    public void fling(int velocityY) {
        // The fling distance grows with velocity squared over friction, so the velocity is scaled
        // by the square root of the friction ratio.
        float ratio = friction > 0 ? ViewConfiguration.getScrollFriction() / friction : 1.0f;
        super.fling((int) (velocityY * Math.sqrt(ratio)));
    }
}
