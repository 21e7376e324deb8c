/*
 * Launch screen that closes at once when the app is already running and the launcher starts it
 * again; otherwise it prepares the image cache, queues background sync work and hands off to
 * HomeGMActivity after SPLASH_DELAY_MS. A common-info task and document sync start only for a
 * signed-in user who is not being reset, and the task's result is passed to HomeGMActivity. The
 * hand-off runs from navigateRunnable, posted on the main handler and removed again in onDestroy.
 */
package com.skt.prod.cloud.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.workers.DocumentSyncWorker;
import com.skt.prod.cloud.workers.MediaSyncWorker;

import app.base.AppContext;
import app.util2.Logger;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.image.loader.cache.ImageCacheManager;
import app.network.NetworkStatusManager;
import app.cloud.launch.CloudLaunchManager;
import e.a.a.a.config.AppConfig;
import app.di.activities.AppComponent;
import app.startup.BaseCloudApplication;
import app.base.activity.BaseActivity;
import app.toast.CloudToast;
import app.util.CloudUtils;
import app.util.StatusBarColorHelper;

import java.util.concurrent.TimeUnit;

/**
 * 스플래시 화면
 */
public class SplashActivity extends BaseActivity {

	/**
	 * One second, 1000 ms, between showing the splash and starting HomeGMActivity.
	 */
	public static final long SPLASH_DELAY_MS = TimeUnit.SECONDS.toMillis(1);

	/**
	 * Stays 0 unless startCommonInfoTask runs; its value is passed on to
	 * HomeGMActivity.startWithSequence.
	 */
	public int initialSyncState = 0;
	public AuthManager settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launcher MAIN start that is not the task root means the app is already running, so
		// this instance closes rather than stacking a second splash.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				if (Logger.isLoggable(Log.WARN)) {
					Logger.warn("SplashActivity", "SplashActivity is not the root.  Finishing SplashActivity instead of launching.");
				}
				finish();
				return;
			}
		}
		settings = ((AppComponent)CloudApplication.getInstance().getPreferences()).stateProvider.get();
		if (!AppConfig.isRelease) {
			CloudToast.showToast(String.format("Cloud App Ver.%s.%s-%s", "3.5.0", "fennedex-misc.157.ca34527()", AppConfig.getReleaseChannel()), Toast.LENGTH_SHORT);
		}
		StatusBarColorHelper.getInstance().applyWindowColor(this);
		setContentView(R.layout.activity_splash);
		final FrameLayout frameLayout = (FrameLayout)findViewById(R.id.fl_activity_splash);
		// The text view is only measured, never added: its height at 18dp and at most the screen
		// width is added to the bottom padding, e.g. 20px padding plus a 60px measured height
		// gives 80px.
		final int paddingBottom = frameLayout.getPaddingBottom();
		final String userTidGuidDescription = CloudApplication.getInstance().getString(R.string.user_tid_guide_desc_and);
		final TextView userTidGuidDescTextView = new TextView(CloudApplication.getInstance());
		userTidGuidDescTextView.setText(userTidGuidDescription);
		userTidGuidDescTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		userTidGuidDescTextView.measure(
			View.MeasureSpec.makeMeasureSpec(CloudUtils.getScreenWidth((BaseCloudApplication)AppContext.instance), View.MeasureSpec.AT_MOST),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		);
		frameLayout.setPadding(0, 0, 0, paddingBottom + userTidGuidDescTextView.getMeasuredHeight());
		final ImageCacheManager imageLoader = ImageCacheManager.getInstance();
		imageLoader.initialize();
		imageLoader.preload();
		imageLoader.trimCache();
		MediaSyncWorker.enqueue();
		// Common info and document sync need a user number and must not run while a reset is in
		// progress.
		if (((CloudAuthManager) settings).hasUserNo() && !((CloudAuthManager) settings).isResetting()) {
			initialSyncState = CloudLaunchManager.instance.startCommonInfoTask();
			DocumentSyncWorker.enqueue();
		}
		this.navigateRunnable = new Runnable() {
			@Override
			public void run() {
				// Skips the hand-off if the screen is closing or destroyed before the delay ends.
				if (isFinishingOrDestroyed()) {
					return;
				}
				HomeGMActivity.startWithSequence(SplashActivity.this, initialSyncState);
				// A 0,0 transition makes the hand-off to HomeGMActivity appear without animation.
				overridePendingTransition(0, 0);
				if (NetworkStatusManager.Holder.instance.isSupported() && ((CloudAuthManager) settings).hasUserNo()) {
					CloudToast.showResource(R.string.common_check_network_limit_service_desc, Toast.LENGTH_SHORT);
				}
				finish();
			}
		};
		((BaseCloudApplication)AppContext.instance).getMainHandler().postDelayed(navigateRunnable, SPLASH_DELAY_MS);
		setLifecycleTracking(false);
	}

	public Runnable navigateRunnable;

	@Override
	public void onDestroy() {
		// Removing the pending runnable keeps HomeGMActivity from being started after this screen
		// is gone.
		if (this.navigateRunnable != null) {
			CloudApplication.getInstance().getMainHandler().removeCallbacks(navigateRunnable);
		}
		super.onDestroy();
	}

}
