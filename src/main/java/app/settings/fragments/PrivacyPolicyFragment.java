/*
 * Settings page for the privacy policy. It supplies the title and the stat name and sets up a
 * shadowless action bar whose back arrow calls finishPage.
 */
package app.settings.fragments;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import app.settings.base.FinishableSettingFragment;
import app.base.activity.Titled;

public class PrivacyPolicyFragment extends FinishableSettingFragment implements Titled {

	@Override
	public String getTitle() {
		return getString(R.string.setting_policy_private);
	}

	@Override
	public void setupActionBar(TActionBar actionBar) {
		actionBar.setShadowEnabled(false);
		actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, o -> PrivacyPolicyFragment.this.finishPage());
	}

	@Override
	public String getStatName() {
		return "etc.app.term.privacy";
	}
}
