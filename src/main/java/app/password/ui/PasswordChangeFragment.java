/*
 * Lets the user replace the stored lock PIN in three entries: the current PIN, then the new PIN,
 * then the new PIN again. One listener from getInputListener runs the whole flow.
 * newPasswordEntered records whether the current PIN has passed its check, and firstPassword holds
 * the SHA-256 hash of the first new entry. The stored hash is overwritten only when both new
 * entries hash equally, and a PagerFragment host is then sent back one page.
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
import app.settings.base.SettingPageFragment;
import app.util.Utilities;
import app.util2.CharSequenceUtil;

public class PasswordChangeFragment extends SettingPageFragment
{
	/**
	 * SHA-256 hash of the first new-PIN entry; null until that entry arrives, and reset to null
	 * after a mismatched confirmation.
	 */
	public String firstPassword;
	
	/**
	 * Becomes true once the current PIN matches and is never set back to false, so every later
	 * entry goes to the new-PIN steps.
	 */
	public boolean newPasswordEntered;

	@Override
	public void setupActionBar(TActionBar actionBarView) {
		actionBarView.setShadowEnabled(false);
		actionBarView.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack(PasswordChangeFragment.this);
			}
		});
	}
	
	public static void goBack(PasswordChangeFragment settingPasswordChangeFragment1)
	{
		settingPasswordChangeFragment1.finishPage();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = super.onCreateView(inflater, container, savedInstanceState);
		// The first prompt asks for the current PIN, which matches the initial false value of
		// newPasswordEntered.
		titleView.setText(R.string.setting_password_input_current_desc);
		return mainView;
	}

	@Override
	public int getKeyTheme() {
		return 0;
	}
	
	@Override
	public PasswordLengthIndicatorView.PasswordListener getInputListener() {
		return new PasswordLengthIndicatorView.PasswordListener() {
			@Override
			public void onPasswordEntered(String password) {
				// The entry is hashed and compared with the stored hash; an empty stored hash
				// counts as a mismatch, so this step cannot be passed when no PIN is saved.
				if (!newPasswordEntered)
				{
					String currentPassword = ((CloudPreferenceManager)CloudPreferenceManager.getInstance()).getSecondStepVerificationPassword();
					if (!CharSequenceUtil.isEmpty(currentPassword) && currentPassword.equals(Utilities.hashSha256(password)))
					{
						newPasswordEntered = true;
						lengthIndicator.clearEntered();
						titleView.setText(R.string.setting_password_input_new_desc);
						titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
					}
					else
					{
						clearPasswordInput();
						lengthIndicator.clearEntered();
						titleView.setText(R.string.setting_password_input_mismatch_desc);
						titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
					}
					// Returning here keeps the verified entry from also being taken as the first
					// new PIN.
					return;
				}
				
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
					// Hashes are compared, so entering 1234 twice gives equal strings and saves
					// the hash, while 1234 then 1243 goes to the else branch.
					if (firstPassword.equals(password))
					{
						((CloudPreferenceManager)CloudPreferenceManager.getInstance()).setSecondStepVerificationPassword(password);
						Fragment activity = PasswordChangeFragment.this;
						if (activity.getActivity() != null && activity.getActivity() instanceof PagerFragment)
						{
							((PagerFragment)activity.getActivity()).goToPreviousPage(false);
						}
					}
					else
					{
						updateTitleIndent(R.string.setting_password_register_lock);
						clearPasswordInput();
						lengthIndicator.clearEntered();
						titleView.setText(R.string.setting_password_input_mismatch_desc);
						titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
						// The next entry starts the new pair over, and the current PIN is not
						// asked for again because newPasswordEntered stays true.
						firstPassword = null;
					}
				}
				
			}
			
			// This only shakes and vibrates; the entered digits are cleared separately through
			// lengthIndicator.
			public final void clearPasswordInput()
			{
				shakeAndVibrate();
			}
		};
	}

	@Override
	public String getStatName() {
		return "setting.password.change";
	}

}
