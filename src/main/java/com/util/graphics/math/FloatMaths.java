package com.util.graphics.math;

import android.graphics.RectF;

/**
 * Float helpers for drawing code.
 */
public final class FloatMaths {
    private FloatMaths() {
    }

    /**
     * The x coordinate that lies 1/divisor of the rectangle's width right of origin: with divisor
     * 2 and origin rect.left, the rectangle's horizontal centre.
     */
    public static float centerX(RectF rect, int divisor, float origin) {
        return rect.width() / divisor + origin;
    }
}
