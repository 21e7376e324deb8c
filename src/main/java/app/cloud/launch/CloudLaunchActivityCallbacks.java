/*
 * Counts live activities so that a time zone receiver is registered when the first activity is
 * created and unregistered when the last one is destroyed. The count and the receiver are stored
 * on the manager passed to the constructor. Start, resume, pause, stop and destroy events of
 * SSOActivity are forwarded to the static CloudLaunchManager.instance. Every callback logs its
 * event name and the activity's simple class name when INFO logging is enabled.
 */
package app.cloud.launch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;

import app.util2.Logger;

import tid.sktelecom.ssolib.SSOActivity;

public class CloudLaunchActivityCallbacks implements Application.ActivityLifecycleCallbacks {

	/**
	 * Its launchCount and timeZoneReceiver fields are read and changed directly by these
	 * callbacks.
	 */
	public final CloudLaunchManager manager;

	public CloudLaunchActivityCallbacks(CloudLaunchManager manager) {
		this.manager = manager;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (Logger.isLoggable(Log.INFO)) {
			Logger.info("CloudLaunchManager", "[onActivityCreated] activity : " + activity.getClass().getSimpleName());
		}

		// Registration happens only on the change from zero to one live activity, so creating a
		// second activity does not register again.
		if (this.manager.launchCount == 0) {
			this.manager.registerTimeZoneReceiver();
		}
		this.manager.launchCount++;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (Logger.isLoggable(Log.INFO)) {
			Logger.info("CloudLaunchManager", "[onActivityDestroyed] activity : " + activity.getClass().getSimpleName());
		}

		// The check uses exact class equality, so a subclass of SSOActivity is not forwarded here
		// or in the other callbacks.
		if (activity.getClass() == SSOActivity.class) {
			CloudLaunchManager.instance.logLaunchDestroy(activity);
		}

		// The count is decremented before the comparison: a count of 1 becomes 0 and triggers
		// unregistering. The null check skips unregistering when no receiver is set, and clearing
		// the field stops a later destroy from unregistering it twice.
		if (--this.manager.launchCount == 0 && this.manager.timeZoneReceiver != null) {
			CloudApplication.getInstance().unregisterReceiver(this.manager.timeZoneReceiver);
			this.manager.timeZoneReceiver = null;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (Logger.isLoggable(Log.INFO)) {
			Logger.info("CloudLaunchManager", "[onActivityPaused] activity : " + activity.getClass().getSimpleName());
		}

		if (activity.getClass() == SSOActivity.class) {
			CloudLaunchManager.instance.onLaunchPause(activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (Logger.isLoggable(Log.INFO)) {
			Logger.info("CloudLaunchManager", "[onActivityResumed] activity : " + activity.getClass().getSimpleName());
		}

		if (activity.getClass() == SSOActivity.class) {
			CloudLaunchManager.instance.onLaunchResume(activity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		if (Logger.isLoggable(Log.INFO)) {
			Logger.info("CloudLaunchManager", "[onActivitySaveInstanceState] activity : " + activity.getClass().getSimpleName());
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (Logger.isLoggable(Log.INFO)) {
			Logger.info("CloudLaunchManager", "[onActivityStarted] activity : " + activity.getClass().getSimpleName());
		}

		if (activity.getClass() == SSOActivity.class) {
			CloudLaunchManager.instance.onLaunchStart(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (Logger.isLoggable(Log.INFO)) {
			Logger.info("CloudLaunchManager", "[onActivityStopped] activity : " + activity.getClass().getSimpleName());
		}

		if (activity.getClass() == SSOActivity.class) {
			CloudLaunchManager.instance.onLaunchStop(activity);
		}
	}

}
