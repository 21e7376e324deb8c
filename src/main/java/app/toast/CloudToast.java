/*
 * Shows one custom-layout toast at a time, anchored at the bottom across the full width. showToast
 * reuses the previous toast when the same text is still visible. Otherwise it records the text and
 * builds a new toast right away on the main thread, or posts a ToastTask from any other thread.
 * showToastNow cancels the prior toast, inflates the layout, records when the new toast should be
 * gone and keeps it through a weak reference.
 */
package app.toast;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

import app.startup.BaseCloudApplication;
import app.util.CloudUtils;
import app.util2.Logger;

import java.lang.ref.WeakReference;

import app.common.CollectionUtil;

public class CloudToast extends Toast {
	/**
	 * Despite the name, this is the elapsed-realtime millisecond at which the last toast is
	 * expected to be gone, not when it was shown.
	 */
	public static long lastShownAt;
	public static CharSequence lastMessage;
	public static WeakReference<Toast> lastToast;

	public static Toast showResource (int resId, int duration) {
		return showToast(CloudApplication.getInstance().getString(resId), duration);
	}

	public static Toast showErrorCode (int code, String message) {
		// This code yields no toast and returns null; other codes go through
		// CollectionUtil.errorMessage.
		if (code == 100004) return null;
		else return showToast(CollectionUtil.errorMessage(code, message), Toast.LENGTH_SHORT);
	}

	/** Same as showToast; many callers use this shorter name. */
	public static Toast show (int resId, int duration) {
		return showResource(resId, duration);
	}

	public static Toast show (String message, int duration) {
		return showToast(message, duration);
	}

	public static Toast showToast (String message, int duration) {
		BaseCloudApplication application = CloudApplication.getInstance();
		Toast result = null;
		try {
			Toast prevToast = null;
			if (lastToast != null) prevToast = lastToast.get();
			// The same message is still on screen: reuse that toast
			if ((lastMessage != null) && lastMessage.toString().equals(message.toString()) && (prevToast != null) && (prevToast.getView().getWindowVisibility() == View.VISIBLE))
				result = prevToast;
			else {
				lastMessage = message;
				// Off the main thread the posted task builds the toast later, so the result stays
				// null.
				if (Looper.myLooper() == Looper.getMainLooper()) result = showToastNow(application, message, duration);
				else CloudApplication.getInstance().getHandler().post(new ToastTask(message, duration));
			}
		} catch (Exception e) { if (Logger.isLoggable(Log.ERROR)) Logger.error("CloudToast", "showToastMessage fail", e); }
		return result;
	}

	/**
	 * Example: a long toast shown at 10000 sets 17000; at 12000 this returns 5000, and from 17000
	 * on it returns 0.
	 */
	public static long remainingTime () { return Math.max(0, lastShownAt - SystemClock.elapsedRealtime()); }

	protected CloudToast () { super(null); }

	public static synchronized Toast showToastNow (Context context, CharSequence message, int duration) {
		Toast toast = null;
		// Cancel failures are ignored, because the old toast is dropped either way.
		if (lastToast != null && lastToast.get() != null) {
			try {
				lastToast.get().cancel();
			} catch (Exception ignored) { }
			lastToast = null;
		}
		toast = new Toast(context);
		toast.setDuration(duration);
		toast.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 0);
		View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_common_toast, null);
		((TextView) v.findViewById(R.id.tv_view_common_toast)).setText(message);
		toast.setView(v);
		// The on-screen end is estimated as 7000 ms for LENGTH_LONG and 4000 ms for any other
		// duration.
		lastShownAt = SystemClock.elapsedRealtime() + (duration == LENGTH_LONG ? 7000 : 4000);
		toast.show();
		if (CloudUtils.isDebugEnabled() && Logger.isLoggable(Log.INFO)) Logger.info("CloudToast", "showToast : " + message);
		lastToast = new WeakReference<Toast>(toast);
		return toast;
	}
}
