package app.ui.secondstep;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.model.SettingPageInfo;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.base.activity.Titled;
import app.common.CollectionUtil;
import app.settings.base.BaseSettingFragment;

/**
 * Password lock (second step verification) page: a switch that turns the lock on through the
 * password register page or off at once, and a row that opens the password change page while the
 * lock is on.
 */
public class SecondStepFragment extends BaseSettingFragment implements Titled {
    public SettingItemView lockSwitch;
    public SettingItemView changePasswordItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_second_step, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.lockSwitch = (SettingItemView) view.findViewById(R.id.siv_fragment_second_step_lock);
        this.changePasswordItem = (SettingItemView) view.findViewById(R.id.siv_fragment_second_step_change_password);
        this.lockSwitch.setTitleText(getString(R.string.setting_password_lock));
        this.changePasswordItem.setTitleText(getString(R.string.second_step_change_password_c1b));
        this.lockSwitch.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                CloudPreferenceManager preferences = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
                if (checked) {
                    // The lock turns on only once a password is registered; the register page
                    // stores it and enables the lock.
                    SecondStepFragment.this.lockSwitch.setSwitchCheckedProgrammatically(false);
                    CollectionUtil.openSettingPage(SecondStepFragment.this, new SettingPageInfo(
                            SettingPageInfo.PageType.SECOND_STEP_VERIFICATION_PASSWORD_REGISTER, R.string.setting_password_lock, null));
                } else {
                    preferences.setSecondStepVerificationEnabled(false);
                    preferences.setSecondStepVerificationPasswordEnabled(false);
                    preferences.setSecondStepVerificationFingerprintEnabled(false);
                    preferences.setSecondStepVerificationPassword(null);
                    SecondStepFragment.this.syncState();
                }
            }
        });
        this.changePasswordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectionUtil.openSettingPage(SecondStepFragment.this, new SettingPageInfo(
                        SettingPageInfo.PageType.SECOND_STEP_VERIFICATION_PASSWORD_CHANGE, R.string.second_step_change_password_c1b, null));
            }
        });
        syncState();
    }

    @Override
    public void onFocused() {
        super.onFocused();
        if (this.lockSwitch != null) {
            syncState();
        }
    }

    /** Shows the stored lock state; the change row is only enabled while the lock is on. */
    public final void syncState() {
        boolean enabled = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isSecondStepVerificationEnabled();
        this.lockSwitch.setSwitchCheckedProgrammatically(enabled);
        this.changePasswordItem.setEnabled(enabled);
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecondStepFragment.this.finishPage();
            }
        });
    }

    @Override
    public String getTitle() {
        return this.getResString(R.string.setting_password_lock);
    }

    @Override
    public String getStatName() {
        return "setting.passwordlock";
    }
}
