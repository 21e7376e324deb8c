/*
 * Wraps a FloatingActionButton. dismiss calls scheduleShow at once and posts hideSlide to the
 * application handler, so scheduleShow runs first and hideSlide runs on a later pass of that
 * handler.
 */
package app.anim.visibility;

import com.skt.prod.cloud.application.CloudApplication;

import app.pager.FloatingActionButton;

public class AnimatorScheduler {

	public FloatingActionButton scheduler;

	public AnimatorScheduler(FloatingActionButton scheduler) {
		this.scheduler = scheduler;
	}

	public void dismiss() {
		CloudApplication.getInstance().getHandler().post(new Runnable() {
			@Override public void run () {
				scheduler.hideSlide();
			}
		});
		scheduler.scheduleShow();
	}
}
