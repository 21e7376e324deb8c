/*
 * Help page whose action bar has a back button that finishes the host activity and one search
 * button. The search button opens the settings search page unless isSupported() is true, in which
 * case error toast 99 is shown instead.
 */
package app.settings.fragments;

import app.common.CollectionUtil;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.model.SettingPageInfo;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import app.base.activity.Titled;
import app.network.NetworkStatusManager;
import app.settings.base.FinishableSettingFragment;
import app.toast.CloudToast;
import androidx.fragment.app.FragmentActivity;

import app.ui.base.list.BaseFragment;

public class HelpFragment extends FinishableSettingFragment implements Titled {
	
	@Override
	public String getStatName() {
		return "help.main";
	}	
	
	@Override
	public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
		actionBar.setLeftImageButton(
				R.drawable.icon_42_arrow_left_selector,
				v -> {
					// getActivity() can be null once the fragment is detached. Keyboard hiding is skipped
					// then, but the host activity is still finished.
					FragmentActivity activity = getActivity();
					if (activity != null) {
						BaseFragment.hideKeyboard(activity);
					}
					finishHostActivity();
				}
		);
		// The existing buttons are cleared before the search button is added, so the search button
		// is the only image button this page adds.
		actionBar.clearButtons();
		
		actionBar.addImageButton(
				R.drawable.icon_42_search_help_selector,
				v -> {
					// This is the same gate the other settings pages use: when isSupported() is
					// true, the page shows the error toast and does not navigate.
					if (NetworkStatusManager.Holder.INSTANCE.isSupported()) {
						CloudToast.showErrorCode(99, null);
					} else {
						SettingPageInfo info = new SettingPageInfo(SettingPageInfo.PageType.SEARCH, R.string.common_search, null);
						CollectionUtil.openSettingPage(this, info);
					}
				}
		);
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.setting_user_guide);
	}

}
