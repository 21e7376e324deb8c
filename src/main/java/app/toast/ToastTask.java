/*
 * Runnable that carries a message and duration and shows them through CloudToast.showToastNow with
 * the application context on whatever thread runs it; showToast posts it from non-main threads.
 */
package app.toast;

import com.skt.prod.cloud.application.CloudApplication;

public final class ToastTask implements Runnable {
	public final CharSequence message;
	public final int duration;

	public ToastTask (CharSequence message, int duration) {
		this.message = message;
		this.duration = duration;
	}

	@Override public void run () {
		CloudToast.showToastNow(CloudApplication.getInstance().getApplicationContext(), message, duration);
	}
}
