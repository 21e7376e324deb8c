/*
 * Terms page with two rows, one opening the service agreement and one opening the privacy policy,
 * each as a settings page. The fragment is its own click listener and routes on the view id.
 */
package app.settings.fragments;

import app.common.CollectionUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.model.SettingPageInfo;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import app.network.NetworkStatusManager;
import app.settings.base.BaseSettingFragment;
import app.toast.CloudToast;

public class UserAgreementFragment extends BaseSettingFragment implements View.OnClickListener {
    
	@Override
	public String getStatName() {
		return "etc.app.term.main";
	}
    
	@Override
	public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
		actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleBackPress();
			}
		});
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_agreement, container, false);
        
		// Both rows share this fragment as their listener, so a new row must also get a case in
		// onClick, or the default case ignores it.
		view.findViewById(R.id.siv_fragment_user_agreement_new_cloud).setOnClickListener(this);
		view.findViewById(R.id.siv_fragment_user_agreement_private_policy).setOnClickListener(this);
        
		return view;
	}
    
	@Override
	public void onClick(View v) {
		// info stays null for unknown ids and for the blocked case. It is only built and used
		// inside a branch that opens a page.
		SettingPageInfo info = null;
        
		switch (v.getId()) {
			case R.id.siv_fragment_user_agreement_new_cloud: {
				NetworkStatusManager status = NetworkStatusManager.Holder.INSTANCE;
				// When isSupported() is true, each row shows error toast 99 and opens nothing.
				if (status.isSupported()) {
					CloudToast.showErrorCode(99, null);
				} else {
					// The page type picks the content and the string resource sets the opened
					// page's title.
					info = new SettingPageInfo(SettingPageInfo.PageType.APP_INFO_USER_AGREEMENT_NEW_CLOUD, R.string.setting_agreement_service, null);
					CollectionUtil.openSettingPage(this, info);
				}
			} break;
            
			case R.id.siv_fragment_user_agreement_private_policy: {
				NetworkStatusManager status = NetworkStatusManager.Holder.INSTANCE;
				if (status.isSupported()) {
					CloudToast.showErrorCode(99, null);
				} else {
					info = new SettingPageInfo(SettingPageInfo.PageType.APP_INFO_USER_AGREEMENT_PRIVATE_POLICY, R.string.setting_policy_private, null);
					CollectionUtil.openSettingPage(this, info);
				}
			} break;
            
			default: break;
		}
	}
}
