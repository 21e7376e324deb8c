/*
 * Shows the second-step verification password screen to a fragment that waits for its result. When
 * verification is off, the activity finishes at once without setting a result, so the caller gets
 * the default RESULT_CANCELED. A successful check returns the custom code 100 and finishes. A
 * warning only sets 101 and keeps the screen open, so 101 reaches the caller when the activity
 * later finishes unless a success has replaced it with 100.
 */
package com.skt.prod.cloud.activities.setting.verification;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.actionbar.TitleView;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.auth.fingerprint.callback.FingerprintCallback;
import app.base.activity.ToolbarBaseActivity;
import app.ui.base.list.BaseFragment;
import app.password.ui.PasswordLockFragment;

import androidx.fragment.app.FragmentTransaction;

public class InternalSecondStepVerificationIdentifyActivity extends ToolbarBaseActivity implements FingerprintCallback {

    public BaseFragment fragment;

    /**
     * Launching through the Fragment delivers the result to that fragment's onActivityResult with
     * the given request code.
     */
    public static void startFromFragment(Fragment from, int requestCode) {
        Intent intent = new Intent(from.getContext(), InternalSecondStepVerificationIdentifyActivity.class);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getScreenName() {
        return fragment != null ? fragment.getStatName() : null;
    }

    @Override
    public void onSuccess(int requestCode) {
        // Callers compare against 100, not RESULT_OK.
        setResult(100);
        finish();
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onWarning(int requestCode) {
        // Unlike onSuccess, this does not finish; the code is held until the activity closes by
        // some other path.
        setResult(101);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 보안계정 체크
        if (((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isSecondStepVerificationEnabled()) {
            TActionBar actionBar = getTActionBar();
            actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
            actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
            actionBar.setTitleText(getString(R.string.setting_password_input_lock));
            actionBar.setTitleTextAlign(TitleView.TitleAlign.CENTER);
            fragment = new PasswordLockFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_follow_logout_flow", true);
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_activity_base_app_compat_content, fragment);
            transaction.commitAllowingStateLoss();
        } else {
            // Finishing here without setResult reports RESULT_CANCELED to the launching fragment.
            finish();
        }
    }
}
