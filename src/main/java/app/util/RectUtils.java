package app.util;

import android.graphics.RectF;

/**
 * Converts between a rectangle and its four corners as x,y pairs.
 */
public final class RectUtils {
    private RectUtils() {
    }

    /**
     * The corners clockwise from the top left: left,top, right,top, right,bottom, left,bottom.
     */
    public static float[] getCornersFromRect(RectF r) {
        return new float[]{
                r.left, r.top,
                r.right, r.top,
                r.right, r.bottom,
                r.left, r.bottom
        };
    }

    /**
     * The smallest rectangle holding every x,y pair of the array, such as the corners of a
     * rotated rectangle.
     */
    public static RectF getRectFromCorners(float[] array) {
        RectF r = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < array.length; i += 2) {
            float x = array[i - 1];
            float y = array[i];
            r.left = Math.min(x, r.left);
            r.top = Math.min(y, r.top);
            r.right = Math.max(x, r.right);
            r.bottom = Math.max(y, r.bottom);
        }
        r.sort();
        return r;
    }
}
