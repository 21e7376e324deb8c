/*
 * Cancels the broadcast alarm that matches an intent; a null intent is ignored.
 */
package app.logcollect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class PendingIntentCanceler {

	public static void cancelPendingBroadcast(Intent intent, Context context) {
		if (null == intent) {
			return;
		}
		// Request code 0 and an equal intent return the existing token, so the alarm that holds it
		// can be cancelled before the token itself.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (pi != null) {
			mgr.cancel(pi);
			pi.cancel();
		}
	}

}
