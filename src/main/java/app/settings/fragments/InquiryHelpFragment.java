/*
 * Help screen whose action bar has two buttons. The back button hides the keyboard when an
 * activity is attached and finishes the host activity. The search button opens the settings search
 * page, or shows error code 99 while the network manager reports isSupported.
 */
package app.settings.fragments;

import android.app.Activity;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.model.SettingPageInfo;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import app.settings.base.FinishableSettingFragment;
import app.base.activity.Titled;
import app.network.NetworkStatusManager;
import app.toast.CloudToast;
import app.ui.base.list.BaseFragment;
import app.common.CollectionUtil;

public class InquiryHelpFragment extends FinishableSettingFragment implements Titled {

	@Override
	public String getStatName() {
		return "help.main";
	}

	@Override
	public void setupActionBar(TActionBar actionBar) {
		actionBar.setShadowEnabled(false);
		actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, o -> {
			Activity activity = InquiryHelpFragment.this.getActivity();
			// The fragment may have no activity when the tap arrives. The keyboard is hidden only
			// when an activity exists, and the host is finished either way.
			if (activity != null) {
				BaseFragment.hideKeyboard(activity);
			}
			InquiryHelpFragment.this.finishHostActivity();
		});
		actionBar.clearButtons();
		actionBar.addImageButton(R.drawable.icon_42_search_help_selector, o -> {
			if (NetworkStatusManager.Holder.INSTANCE.isSupported()) {
				CloudToast.showErrorCode(99, null);
			} else {
				CollectionUtil.openSettingPage(InquiryHelpFragment.this, new SettingPageInfo(SettingPageInfo.PageType.SEARCH, R.string.common_search, null));
			}
		});
	}

	@Override
	public String getTitle() {
		return getString(R.string.setting_user_guide);
	}
}
