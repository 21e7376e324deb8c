/*
 * Puts a second-step verification password screen in front of an intent supplied from outside.
 * startWithBypass copies the target intent's action, data, type, clip data and extras into the
 * launch intent and stores the target itself under an extra. onCreate finishes at once if the auth
 * state is resetting, has no user number, or verification is off; otherwise it shows
 * PasswordLockFragment and reads the stored intent and notification id. onNewIntent replaces them
 * when a reused instance receives a newer target. onSuccess starts the stored target, cancels its
 * notification and returns RESULT_OK.
 */
package com.skt.prod.cloud.activities.setting.verification;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.actionbar.TitleView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.cache.di.CloudNotificationManager;
import app.cache.di.ServiceComponent;
import app.auth.fingerprint.callback.FingerprintCallback;
import app.di.activities.AppComponent;
import app.base.activity.ToolbarBaseActivity;
import app.ui.base.list.BaseFragment;
import app.password.ui.PasswordLockFragment;

public class ExternalSecondStepVerificationIdentifyActivity extends ToolbarBaseActivity implements FingerprintCallback {

    public AuthManager appState;
    public BaseFragment fragment;
    /**
     * The intent started after a successful check. It is null when the screen is opened through
     * startForResult.
     */
    public Intent bypassIntent;
    /**
     * Defaults to 0 when the extra is absent. Only positive ids lead to a notification being
     * cancelled.
     */
    public int notificationId;

    public static void startWithBypass(Activity from, Intent bypassIntent, int notificationId) {
        Intent intent = new Intent(from, ExternalSecondStepVerificationIdentifyActivity.class);
        intent.putExtra("com.skt.prod.cloud.intent.extra.bypass_intent", bypassIntent);
        intent.putExtra("extra_notification_id", notificationId);

        // With no target intent, only the target extra, the notification id and the launch flags
        // below are set.
        if (bypassIntent!= null) {
            // rebuild intent
            intent.setAction(bypassIntent.getAction());
            intent.setDataAndType(bypassIntent.getData(), bypassIntent.getType());
            // re-grant URI Permission
            if (bypassIntent.getClipData() != null) {
                intent.setClipData(new ClipData(bypassIntent.getClipData()));
            }
            // copy extras
            if (bypassIntent.getExtras() != null) {
                intent.putExtras(bypassIntent.getExtras());
            }
            // The read grant applies to the copied data URI and to any URIs in the copied
            // ClipData.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // These flags bring an existing instance forward instead of stacking a new one. When it is
        // already on top, the intent arrives through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        from.startActivity(intent);
    }

    public static void startForResult(Activity from, int requestCode) {
        Intent intent = new Intent(from, ExternalSecondStepVerificationIdentifyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getScreenName() {
        return fragment != null ? fragment.getStatName() : null;
    }

    @Override
    public void onSuccess(int requestCode) {
        if (bypassIntent != null) {
            startActivity(bypassIntent);
            // The notification is cancelled only when a target was started and a positive id was
            // supplied.
            if (notificationId > 0) {
                ServiceComponent notificationController = CloudNotificationManager.getInstance();
                ((CloudNotificationManager) notificationController).cancel(notificationId);
            }
        }

        // RESULT_OK is set even without a target, so a caller that used startForResult receives
        // success.
        setResult(RESULT_OK);
        finish();

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onWarning(int requestCode) {
        // Only warning code -5 ends the screen, and only when a caller is waiting for a result;
        // that caller then receives -5 as the result code. Any other code leaves the screen open.
        if (requestCode == -5 && getCallingActivity() != null) {
            setResult(requestCode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When no caller awaits a result, the whole task is moved to the background before this
        // activity finishes.
        if (getCallingActivity() == null) {
            moveTaskToBack(true);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppComponent component = ((AppComponent) CloudApplication.getInstance().getPreferences());
        appState = component.stateProvider.get();
        // Without a user number, or while the auth state is resetting, the screen closes before
        // any UI is built.
        if (((CloudAuthManager) appState).isResetting() || !((CloudAuthManager) appState).hasUserNo()) {
            finish();
            return;
        }

        // 보안계정 체크
        if (((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isSecondStepVerificationEnabled()) {
            TActionBar actionBar = getTActionBar();
            actionBar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.white));
            actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7));
            actionBar.setTitleText(getString(R.string.setting_password_input_lock));
            actionBar.setTitleTextAlign(TitleView.TitleAlign.CENTER);
            fragment = new PasswordLockFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_follow_logout_flow", true);
            fragment.setArguments(bundle);
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_activity_base_app_compat_content, fragment);
            // commitAllowingStateLoss lets the transaction go through even after the activity's
            // state has been saved, at the cost of possibly losing it on restore.
            transaction.commitAllowingStateLoss();
        } else {
            finish();
        }
        Intent intent = getIntent();
        bypassIntent = intent.getParcelableExtra("com.skt.prod.cloud.intent.extra.bypass_intent");
        notificationId = intent.getIntExtra("extra_notification_id", 0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent bypassIntent = intent.getParcelableExtra("com.skt.prod.cloud.intent.extra.bypass_intent");
        // An intent without a target extra keeps the earlier target, id and getIntent value
        // unchanged.
        if (bypassIntent != null) {
            setIntent(intent);
            this.bypassIntent = bypassIntent;
            this.notificationId = intent.getIntExtra("extra_notification_id", 0);
        }
    }

}
