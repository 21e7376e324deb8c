/*
 * Settings screen that shows the installed version next to the latest known version and links to
 * the user agreement and open-source pages. onCreateView binds the version views, and
 * onActivityCreated then registers a broadcast receiver and fills those views. Each new-version
 * broadcast refills them through updateVersionViews until onDestroyView unregisters the receiver.
 * Taps on the four bound views go through one onClick switch. A returned activity result with
 * request code 1 and result code 1 opens the destroy-user settings page.
 */
package app.settings.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.model.SettingPageInfo;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.settings.base.BaseSettingFragment;
import app.base.activity.Titled;
import app.network.NetworkStatusManager;
import app.toast.CloudToast;
import app.di.activities.AppComponent;
import app.common.CollectionUtil;
import e.a.a.b.a.support.BroadcastManager;
import e.a.a.a.b.store.StoreLauncher;

public class AppInfoFragment extends BaseSettingFragment implements View.OnClickListener, Titled {
	/**
	 * Non-null only while registered; setVersionReceiverRegistered uses it as its registration
	 * flag.
	 */
	public VersionReceiver versionReceiver;
	public TextView currentVersionText;
	public TextView latestVersionText;
	public View upToDateView;
	public View updateView;

	@Override
	public void onDestroyView() {
		// Unregister before the parent tears down the view. The receiver calls updateVersionViews,
		// which writes to the view fields bound in onCreateView.
		setVersionReceiverRegistered(false);
		super.onDestroyView();
	}

	/**
	 * Repeated calls with the same value do nothing extra: registering while a receiver is held
	 * creates no second one, and unregistering with none held is a no-op. Both paths use the
	 * application-wide BroadcastManager instance.
	 */
	public final void setVersionReceiverRegistered(boolean registered) {
		if (registered) {
			if (versionReceiver == null) {
				versionReceiver = new VersionReceiver();
				IntentFilter filter = new IntentFilter();
				// Only this action is delivered to the receiver, and VersionReceiver compares
				// against the same string.
				filter.addAction("com.skt.prod.cloud.NOTIFY_NEW_VERSION");
				BroadcastManager.getInstance(CloudApplication.getInstance()).register(versionReceiver, filter);
			}
		} else {
			if (versionReceiver != null) {
				BroadcastManager.getInstance(CloudApplication.getInstance()).unregister(versionReceiver);
				// Cleared so that a later register call builds and registers a fresh receiver.
				versionReceiver = null;
			}
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.setting_user_agreement_app_info);
	}

	@Override
	public void setupActionBar(TActionBar actionBar) {
		actionBar.setShadowEnabled(false);
		actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, o -> AppInfoFragment.this.handleBackPress());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binds the application's storage module into CollectionUtil before any view or click
		// handler here uses it.
		CollectionUtil.bindStorage(((AppComponent) CloudApplication.getInstance().getPreferences()).storageModule);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_app_info_user_agreement, container, false);

		currentVersionText = v.findViewById(R.id.tv_fragment_app_info_user_agreement_current_version);
		latestVersionText = v.findViewById(R.id.tv_fragment_app_info_user_agreement_latest_version);
		upToDateView = v.findViewById(R.id.tv_fragment_app_info_user_agreement_current_is_latest_version);
		updateView = v.findViewById(R.id.tv_fragment_app_info_user_agreement_update);

		// All four views share this fragment as their click listener, and onClick tells them apart
		// by view id.
		v.findViewById(R.id.iv_fragment_app_info_user_agreement_logo).setOnClickListener(this);
		v.findViewById(R.id.tv_fragment_app_info_user_agreement_update).setOnClickListener(this);
		v.findViewById(R.id.tv_fragment_app_info_user_agreement_menu_user_agreement).setOnClickListener(this);
		v.findViewById(R.id.tv_fragment_app_info_user_agreement_menu_open_source_info).setOnClickListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registration comes before the first fill, so any broadcast that arrives later refreshes
		// views that are already bound.
		setVersionReceiverRegistered(true);
		updateVersionViews();
	}

	/**
	 * Needs the view fields from onCreateView. Only ever sets one of the update or up-to-date
	 * views to visible and never hides either: the layout starts both gone.
	 */
	public final void updateVersionViews() {
		// init runs before each static field is read, first the launcher instance and then the
		// config.
		StoreLauncher.init();
		StoreLauncher storeLauncher = StoreLauncher.instance;
		StoreLauncher.init();
		StoreLauncher.StoreConfig storeConfig = StoreLauncher.config;

		currentVersionText.setText(String.format(getString(R.string.setting_version_now_format_and), storeLauncher.currentVersion));
		latestVersionText.setText(String.format(getString(R.string.setting_version_latest_format_and), storeConfig.getName()));

		// Picks which view to reveal by testing the config's name against the current version. A
		// match shows the update view; any other result shows the up-to-date view.
		if (storeConfig.matchesName(storeLauncher.currentVersion)) {
			updateView.setVisibility(View.VISIBLE);
		} else {
			upToDateView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Logo taps are consumed without any action.
			case R.id.iv_fragment_app_info_user_agreement_logo:
				break;

			case R.id.tv_fragment_app_info_user_agreement_update:
				((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent("etc.app.main", "update", "tap");
				StoreLauncher.isStoreReady();
				break;

			case R.id.tv_fragment_app_info_user_agreement_menu_user_agreement: {
				CollectionUtil.openSettingPage(this, new SettingPageInfo(SettingPageInfo.PageType.APP_INFO_USER_AGREEMENT_SUB, R.string.setting_user_agreement, null));
				break;
			}


			case R.id.tv_fragment_app_info_user_agreement_menu_open_source_info: {
				// While the network manager reports isSupported, error code 99 is shown in place
				// of the open-source page.
				if (NetworkStatusManager.Holder.INSTANCE.isSupported()) {
					CloudToast.showErrorCode(99, null);
				} else {
					CollectionUtil.openSettingPage(this, new SettingPageInfo(SettingPageInfo.PageType.OPEN_SOURCE_INFO, R.string.setting_info_opensource, null));
				}
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1 with result code 1 leads anywhere; every other result is ignored.
		if (requestCode == 1) {
			if (resultCode == 1) {
				CollectionUtil.openSettingPage(this, new SettingPageInfo(SettingPageInfo.PageType.DESTROY_USER, R.string.leave_fennedex, null));
				return;
			}
		}
	}

	@Override
	public String getStatName() {
		return "etc.app.main";
	}

	/**
	 * Registered through BroadcastManager from onActivityCreated until onDestroyView.
	 */
	public class VersionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent or a null action is dropped before the action string is compared.
			String action = intent == null ? null : intent.getAction();
			if (action == null) return;

			if (action.equals("com.skt.prod.cloud.NOTIFY_NEW_VERSION")) {
				updateVersionViews();
				return;
			}
		}
	}
}
