/*
 * Shakes a view sideways by running 0 to 1 over 350 ms through a wave interpolator. Each frame
 * sets the translation to the wave value times a factor from FloatMath.interpolate over elapsed
 * time and the two positions. End or cancel puts the translation back to 0.
 */
package app.anim.fade;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import shared.util.text.builder.FloatMath;

public class SlideAnimator extends ValueAnimator {
	public float startX;
	public float endX;
	public View view;

	public static class WaveInterpolator implements Interpolator {

		@Override
		public float getInterpolation (float input) {
			// This goes through two full sine periods and is 0 at both ends. At input 0.5, 1 −
			// 0.5^1.6 ≈ 0.670, and times 4π that is ≈ 8.42 rad, which gives about 0.84.
			return (float) Math.sin((1 - Math.pow(1 - input, 1.6f)) * Math.PI * 4);
		}
	}

	public SlideAnimator (float start, float end, View child) {
		startX = start;
		endX = end;
		view = child;
		setFloatValues(0, 1);
		setDuration(350);
		setInterpolator(new WaveInterpolator());

		addUpdateListener(new AnimatorUpdateListener() {
			public void onAnimationUpdate (ValueAnimator animation) {
				// This is the raw fraction of elapsed play time, kept separate from the
				// interpolated animated value.
				float transitionIndex = (float) animation.getCurrentPlayTime() / animation.getDuration();
				float animatedValue = (Float) animation.getAnimatedValue();
				view.setTranslationX(animatedValue * FloatMath.interpolate(1.0f, transitionIndex, endX, startX));
			}
		});

		addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart (Animator animation) { }
			@Override public void onAnimationEnd (Animator animation) { view.setTranslationX(0); }
			@Override public void onAnimationCancel (Animator animation) { view.setTranslationX(0); }
			@Override public void onAnimationRepeat (Animator animation) { }
		});
	}
}
