package app.actionbar.anim;

import android.animation.ValueAnimator;

import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

public class ActionBarUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final TActionBar.ColorAnimator colorAnimator;

    public ActionBarUpdater(TActionBar.ColorAnimator colorAnimator, TActionBar actionBar) {
        this.colorAnimator = colorAnimator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animated value is the blend fraction. It is applied to both colour sets so they move
        // together, and invalidate redraws with them.
        float fraction = ((Float)valueAnimator.getAnimatedValue()).floatValue();
        this.colorAnimator.actionBar.colorState.currentStartColors = this.colorAnimator.actionBar.interpolateColors(this.colorAnimator.startColors, fraction);
        this.colorAnimator.actionBar.colorState.currentEndColors = this.colorAnimator.actionBar.interpolateColors(this.colorAnimator.endColors, fraction);
        this.colorAnimator.actionBar.invalidate();
    }
}
