/*
 * Registers a new lock PIN by asking for it twice. firstPassword holds the SHA-256 hash of the
 * first entry and decides whether an entry is the first input or the confirmation. On a match the
 * fragment turns on verification and password verification, stores the hash, and sends a
 * PagerFragment host back one page. On a mismatch it shakes, shows an error in red and starts the
 * pair over.
 */
package app.password.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.password.PasswordLengthIndicatorView;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.base.activity.PagerFragment;
import app.ui.base.list.BaseFragment.BackHandler;
import app.settings.base.SettingPageFragment;
import app.util.Utilities;

public class PasswordSetFragment extends SettingPageFragment
{
	/**
	 * Null means the next entry is the first of a pair; the field is set back to null after a
	 * mismatch.
	 */
	public String firstPassword;
	
	public static void goBack(PasswordSetFragment settingPasswordSetFragment1)
	{
		settingPasswordSetFragment1.finishPage();
	}

	@Override
	public BackHandler getHeaderInfo() {
		// The returned handler answers false to every back press.
		return new BackHandler() {
			@Override
			public boolean handleBack() {
				return false;
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = super.onCreateView(inflater, container, savedInstanceState);
		// The first prompt asks for the new PIN, since no existing PIN is checked here.
		titleView.setText(R.string.setting_password_input_new_desc);
		return mainView;
	}
	
	@Override
	public int getKeyTheme() {
		return 0;
	}
	
	@Override
	public void setupActionBar(TActionBar actionBarView) {
		actionBarView.setShadowEnabled(false);
		actionBarView.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack(PasswordSetFragment.this);
			}
		});
	}
	
	@Override
	public PasswordLengthIndicatorView.PasswordListener getInputListener() {
		return new PasswordLengthIndicatorView.PasswordListener() {
			@Override
			public void onPasswordEntered(String password) {
				if (firstPassword == null)
				{
					// first
					firstPassword = Utilities.hashSha256(password);
					
					updateTitleIndent(R.string.setting_password_reinput_lock);
					titleView.setText(R.string.setting_password_reinput_desc);
					titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
					lengthIndicator.clearEntered();
				}
				else
				{
					password = Utilities.hashSha256(password);
					// Hashes are compared, so 1234 entered twice gives equal strings and is saved,
					// while 1234 then 4321 goes to the else branch.
					if (firstPassword.equals(password))
					{
						((CloudPreferenceManager)CloudPreferenceManager.getInstance()).setSecondStepVerificationEnabled(true);
						((CloudPreferenceManager)CloudPreferenceManager.getInstance()).setSecondStepVerificationPasswordEnabled(true);
						((CloudPreferenceManager)CloudPreferenceManager.getInstance()).setSecondStepVerificationPassword(password);
						Fragment activity = PasswordSetFragment.this;
						if (activity.getActivity() != null && activity.getActivity() instanceof PagerFragment)
						{
							((PagerFragment)activity.getActivity()).goToPreviousPage(false);
						}
					}
					else
					{
						shakeAndVibrate();
						updateTitleIndent(R.string.setting_password_register_lock);
						titleView.setText(R.string.setting_password_input_mismatch_desc);
						titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
						lengthIndicator.clearEntered();
						// Clearing the hash makes the next entry a fresh first input rather than
						// another confirmation attempt.
						firstPassword = null;
					}
				}
			}

		};
	}

	@Override
	public String getStatName() {
		return "setting.password.new";
	}
	

}
