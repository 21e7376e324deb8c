/*
 * Slides the info panel in once, after the first layout gives it a measured height. It removes
 * itself so later layout passes do not restart the slide, places the panel one height below its
 * resting position, and animates it up.
 */
package app.media.gallery;

import android.view.ViewTreeObserver;

import app.anim.AnimManager;
import app.anim.ValueTween;
import e.a.a.a.c.j0.easing.Easing;


public class InfoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final ImageInfoLoadTask task;

	public InfoLayoutListener(ImageInfoLoadTask task) {
		this.task = task;
	}

	@Override
	public void onGlobalLayout() {
		task.infoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

		task.infoView.infoContainer.setTranslationY(task.infoView.infoContainer.getMeasuredHeight());
		AnimManager.finishView(task.infoView.infoContainer, true);

		ValueTween c = AnimManager.animateView(task.infoView.infoContainer);
		c.setEase(Easing.EASE_OUT);
		c.translateTo(0, 0);
		c.start();
	}
}
