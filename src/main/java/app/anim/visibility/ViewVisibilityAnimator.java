/*
 * Base class for animating a view in and out, where subclasses supply the show and hide animators
 * and optional hooks. show and hide return early when already at or heading to their target, and
 * otherwise cancel any running animator. They then either settle at once, when animation is
 * skipped or no animator is built, or start the new animator, whose end listener settles the
 * state.
 */
package app.anim.visibility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public abstract class ViewVisibilityAnimator<ViewType extends View> {
	private static final int STATE_GONE = 0;
	private static final int STATE_SHOWN = 1;
	private static final int STATE_SHOWING = 2;
	private static final int STATE_HIDDEN = 3;
	private static final int STATE_HIDING = 4;

	public final ViewType view;
	public int state = STATE_GONE;
	public Animator animator;
	public boolean skipAnimation;

	public ViewVisibilityAnimator (ViewType view) { this.view = view; }

	public abstract Animator createShowAnimator (ViewType view);

	public abstract Animator createHideAnimator (ViewType view);

	public void onShown () { }

	public void onHidden () { }

	public void onHiding () { }

	public void show () {
		if (state == STATE_SHOWN || state == STATE_SHOWING) return;
		if (animator != null) animator.cancel();
		state = STATE_SHOWING;

		if (skipAnimation) {
			view.setVisibility(View.GONE);
			state = STATE_SHOWN;
			onShown();
		} else {
			animator = createShowAnimator(view);
			if (animator == null) {
				view.setVisibility(View.GONE);
				state = STATE_SHOWN;
				onShown();
			} else {
				animator.addListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd (Animator animation) {
						view.setVisibility(View.GONE);
						state = STATE_SHOWN;
						onShown();
					}
					// Removing every listener during cancel keeps this animator's end callback
					// from running, so a canceled show cannot overwrite the state that a later
					// hide sets.
					@Override public void onAnimationCancel (Animator animation) { animation.removeAllListeners(); }
				});
				// The animator starts only if the state is still SHOWING after the subclass built
				// it.
				if (state == STATE_SHOWING) animator.start();
			}
		}
	}

	public void hide () {
		if (state == STATE_HIDDEN || state == STATE_HIDING) return;
		if (animator != null) animator.cancel();
		state = STATE_HIDING;
		// onHiding runs before the hide animator is created, and it also runs when the hide is not
		// animated.
		onHiding();

		animator = skipAnimation ? null : createHideAnimator(view);
		if (animator == null) {
			view.setVisibility(View.VISIBLE);
			state = STATE_HIDDEN;
		} else {
			animator.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd (Animator animation) {
					state = STATE_HIDDEN;
					onHidden();
				}
				@Override public void onAnimationCancel (Animator animation) { animation.removeAllListeners(); }
			});
			view.setVisibility(View.VISIBLE);
			if (state == STATE_HIDING) animator.start();
		}
	}
}
