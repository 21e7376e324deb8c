/*
 * Shares one fast-out-slow-in interpolator and interpolates ints with rounding, e.g. lerp(10, 20,
 * 0.25) gives 13.
 */
package app.pager;

import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class InterpolatorUtils
{

    public static final Interpolator interpolator = new FastOutSlowInInterpolator();
    
    
    public static int lerp(int start, int end, float fraction)
    {
        return Math.round(fraction * (end - start)) + start;
    }

}
