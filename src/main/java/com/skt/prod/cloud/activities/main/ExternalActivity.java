/*
 * Forwards an intent wrapped by createIntent, typically from a notification, after reporting any
 * push click and checking app state. When the account is resetting or has no user number, the page
 * store is still loading, or SMS or MMS sync is running, it opens the app instead. When
 * second-step verification applies, it hands the wrapped intent to the verification screen. Every
 * path ends in finish, so the activity never stays on screen.
 */
package com.skt.prod.cloud.activities.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.verification.ExternalSecondStepVerificationIdentifyActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.util2.Logger;
import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.cloud.launch.CloudLaunchManager;
import app.cache.di.CloudNotificationManager;
import app.page.PageStore;
import app.backup.module.PhoneDataManager;
import app.di.activities.AppComponent;
import e.a.a.a.p.p.push.PushStatRequest;
import app.auth2.StatSender;
import app.auth2.StatType;
import app.toast.CloudToast;
import app.util.Utilities;

import security.verification.SecondStepVerification;

public class ExternalActivity extends Activity {

    public AuthManager accountInfo;
    public FolderEvents preferenceManager;

    /**
     * A notification id of 0 or less means no notification is cancelled after forwarding.
     */
    public static Intent createIntent(final Context context, final Intent bypassIntent,
                                      final int notificationId) {
        Intent intent = new Intent(context, ExternalActivity.class);
        intent.putExtra("com.skt.prod.cloud.intent.extra.bypass_intent", bypassIntent);
        intent.putExtra("extra_notification_id", notificationId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent getIntent = getIntent();

        String pushCallbackDomain = getIntent.getStringExtra("com.skt.prod.cloud.intent.extra.event_push_callback_domain");
        String pushCallbackUrl = getIntent.getStringExtra("com.skt.prod.cloud.intent.extra.event_push_callback_url");
        // The click is reported only when both extras are non-empty, but the extras are removed
        // whenever both exist, so a later read of this intent does not report it again.
        if (pushCallbackDomain != null && pushCallbackUrl != null) {
            if (pushCallbackUrl.length() != 0 && pushCallbackDomain.length() != 0) {
                // Posts message code 100 to the stat handler with a click and success record
                // stamped with the current time.
                StatSender.INSTANCE.getRequestHandler().sendMessage(Message.obtain(StatSender.INSTANCE.getRequestHandler(), 100,
                        new PushStatRequest(pushCallbackUrl, pushCallbackDomain, StatType.CLICK, app.auth2.StatCode.SUCCESS, System.currentTimeMillis())));
            }
            getIntent.removeExtra("com.skt.prod.cloud.intent.extra.event_push_callback_domain");
            getIntent.removeExtra("com.skt.prod.cloud.intent.extra.event_push_callback_url");
        }

        Intent bypassIntent = getIntent.getParcelableExtra("com.skt.prod.cloud.intent.extra.bypass_intent");
        // Without a wrapped intent there is nothing to forward, so it logs and finishes.
        if (bypassIntent == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ExternalActivity", "failed to find bypass intent.");
            }
            finish();
            return;
        }
        CloudApplication application = (CloudApplication) CloudApplication.getInstance();
        AppComponent component = (AppComponent) application.getPreferences();
        accountInfo = component.authManagerProvider.get();
        preferenceManager = component.preferenceManagerProvider.get();
        // A resetting account or a missing user number shows an error toast and opens the app
        // rather than the target screen.
        if (((CloudAuthManager) accountInfo).isResetting() || !((CloudAuthManager) accountInfo).hasUserNo()) {
            int message = R.string.error_retry_login_desc_and;
            CloudToast.showResource(message, Toast.LENGTH_SHORT);
            Utilities.launchApp();
            finish();
            return;
        }

        PageStore.Holder.instance.loadPage();

        // The page is loaded first; if it is still loading afterwards, the app is opened instead
        // of the target.
        if (PageStore.Holder.instance.loading) {
            Utilities.launchApp();
            finish();
            return;
        }

        if (((PhoneDataManager) PhoneDataManager.getInstance()).isSmsSyncing() ||
                ((PhoneDataManager) PhoneDataManager.getInstance()).isMmsSyncing()) {
            Utilities.launchApp();
            finish();
            return;
        }

        final int notificationId = getIntent.getIntExtra("extra_notification_id", 0);
        // Verification is needed when it is required and the launch screen is either not visible
        // or already verifying; the wrapped intent and notification id go with it.
        if (SecondStepVerification.isRequired()
                && (!CloudLaunchManager.InstanceHolder.instance.isVisible()
                || CloudLaunchManager.InstanceHolder.instance.isVerifying())) {
            ExternalSecondStepVerificationIdentifyActivity.startWithBypass(this, bypassIntent, notificationId);
            finish();
            return;
        }

        try {
            startActivity(bypassIntent);
            // The notification is cancelled only after startActivity returns without throwing; any
            // exception is logged and the activity still finishes.
            if (notificationId > 0) {
                ((CloudNotificationManager) CloudNotificationManager.getInstance()).cancel(notificationId);
            }
        } catch (Exception ex) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ExternalActivity", "failed to launch app.", ex);
            }
        }
        finish();
    }
}
