/*
 * Drives an action bar colour animation frame by frame. Each update reads the animator's current
 * value as a fraction, blends the start and end colour sets into the bar's shared colour state,
 * and redraws the bar.
 */
package app.actionbar.anim;

import android.animation.ValueAnimator;

import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

public class ActionBarUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final TActionBar.ColorAnimator colorAnimator;
    public final TActionBar actionBar;

    public ActionBarUpdater(TActionBar.ColorAnimator colorAnimator, TActionBar actionBar) {
        this.colorAnimator = colorAnimator;
        this.actionBar = actionBar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast assumes the animator was built with float values; any other value type throws
        // here.
        float fraction = ((Float)valueAnimator.getAnimatedValue()).floatValue();
        this.actionBar.colorState.overlayColor = this.actionBar.interpolateColors(this.colorAnimator.startColors, fraction);
        this.actionBar.colorState.pendingStatusColor = this.actionBar.interpolateColors(this.colorAnimator.endColors, fraction);
        this.actionBar.invalidate();
    }
}
