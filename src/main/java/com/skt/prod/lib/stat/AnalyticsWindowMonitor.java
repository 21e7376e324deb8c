/*
 * Declares a Service with no behaviour; onBind returns null, so clients cannot bind.
 */
package com.skt.prod.lib.stat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AnalyticsWindowMonitor extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		/* Not Used */
		return null;
	}



}
