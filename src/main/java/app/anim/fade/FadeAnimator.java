/*
 * Fades one view's alpha between 0 and 1 and tracks a four-way state, so a repeated request for
 * the same target is ignored. The view is held weakly, so updates and new fades do nothing once it
 * is collected. The end listener turns SHOWING into SHOWN and HIDING into HIDDEN.
 */
package app.anim.fade;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

public class FadeAnimator extends ValueAnimator {
	private static final long ANIMATION_DURATION = 250;
	private static final int STATE_SHOWN = 1;
	private static final int STATE_SHOWING = 2;
	private static final int STATE_HIDDEN = 3;
	private static final int STATE_HIDING = 4;

	public int state = 0;
	public final WeakReference<View> viewRef;

	public FadeAnimator (View v, boolean visible) {
		viewRef = new WeakReference<>(v);
		// The object starts in a moving state, not a settled one, so a fadeTo toward the same side
		// returns early even though nothing has run.
		state = visible ? STATE_SHOWING : STATE_HIDING;
		v.setAlpha(visible ? 1f : 0f);
		addUpdateListener(animation -> {
			View _v = viewRef.get();
			if (_v != null) _v.setAlpha((Float) animation.getAnimatedValue());
		});

		addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd (Animator animation) {
				if (state == STATE_SHOWING) state = STATE_SHOWN;
				else if (state == STATE_HIDING) state = STATE_HIDDEN;
			}
		});
	}

	public void fadeTo (boolean fadeToShown) {
		if (fadeToShown) {
			if (state == STATE_SHOWN || state == STATE_SHOWING) return;
		} else {
			if (state == STATE_HIDDEN || state == STATE_HIDING) return;
		}
		// cancel() also fires onAnimationEnd, which settles the old state; the new state is
		// assigned afterwards, so that callback cannot overwrite it.
		if (isRunning()) cancel();
		state = fadeToShown ? STATE_SHOWING : STATE_HIDING;
		View v = viewRef.get();
		if (v != null) {
			float alpha = v.getAlpha();
			// Scale the duration by the remaining alpha distance
			long duration = (long) (ANIMATION_DURATION * (fadeToShown ? 1 - alpha : alpha - 0f));
			setFloatValues(alpha, fadeToShown ? 1f : 0f);
			setDuration(duration);
			start();
		}
	}
}
