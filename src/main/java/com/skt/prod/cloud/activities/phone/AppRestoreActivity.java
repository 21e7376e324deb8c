/*
 * Shows the apps listed in a phone backup file so the user can reinstall them. onCreate reads the
 * download URI and file id, sets up the action bar and a fragment callback, and starts
 * AppRestoreTask. That task later calls showApps with the parsed list, or showLoadFailure when an
 * error code comes back. showApps creates the AppInfoManager that the store list fragments and the
 * package receiver share. While the activity is resumed, the receiver marks newly installed apps
 * as installed. Pressing back asks for confirmation before finishing.
 */
package com.skt.prod.cloud.activities.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.PhoneData;

import e.a.a.b.a.support.DebouncedClickListener;
import app.api.SyncApiProvider;
import app.cloud.phone.PhoneApi;
import app.di.activities.AppComponent;
import app.content.model.AppInfo;
import app.base.activity.ToolbarBaseActivity;
import app.ui.base.list.BaseFragment;
import app.contact.model.AppRestoreCloseListener;
import app.cloud.core.main.ui.phone.PackageListener;
import app.backup.apps.AppInfoManager;
import app.phonedata.restore.OneStoreAppListFragment;
import app.phonedata.restore.PlayStoreListFragment;
import app.phonedata.restore.StoreTabFragment;
import app.ui.dialog.CloudDialog;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class AppRestoreActivity extends ToolbarBaseActivity {
	/**
	 * Null when the extra is missing; AppRestoreTask then returns error code 11003 without
	 * downloading.
	 */
	public String downloadUri;
	/**
	 * Set to -1 when the intent has no "extra_file_id" extra.
	 */
	public long fileId;
    public PhoneApi phoneApi;
    /**
     * Not null exactly while the receiver is registered with the activity.
     */
    public BroadcastReceiver packageReceiver;
    /**
     * Null until showApps runs; every reader checks it for null.
     */
    public AppInfoManager appInfoManager;
    /**
     * Not null only while the failure view is attached to the content layout.
     */
    public View emptyView;

	/**
	 * Static entry point used by AppRestoreTask.onErrorCode.
	 */
	public static void showLoadFailureFor(AppRestoreActivity activity) {
		activity.showLoadFailure();
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes directly; only the "yes" button of the confirmation dialog does.
		showExitConfirm();
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			downloadUri = intent.getStringExtra("extra_download_uri");
            fileId = intent.getLongExtra("extra_file_id", -1);
		}
		AppComponent appComponent = CloudApplication.getInstance().getComponent();
		// AppRestoreTask casts this to PhoneApiImpl to download the backup file.
		phoneApi = SyncApiProvider.provideSyncApi(appComponent.storageModule);

		TActionBar actionBar = getTActionBar();
		actionBar.setBackgroundColors(ContextCompat.getColor(this,R.color.white));
		actionBar.setTitleTextColor(ContextCompat.getColor(this,R.color.gray_7));
		actionBar.setTitleText(getString(R.string.phonedata_app_list));
		actionBar.setLeftImageButton(R.drawable.appbar_btn_close_black_selector, new AppRestoreCloseListener(this));

        FragmentManager fm = getSupportFragmentManager();
        // Hands the current appInfoManager to PlayStoreListFragment and OneStoreAppListFragment instances
        // as the fragment manager reports them. appInfoManager is null until showApps has run.
        FragmentManager.FragmentLifecycleCallbacks callbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
                super.onFragmentPreAttached(fm, f, context);
                if (f instanceof PlayStoreListFragment) {
                    ((PlayStoreListFragment) f).appInfoManager = appInfoManager;
                } else if (f instanceof OneStoreAppListFragment) {
                    ((OneStoreAppListFragment) f).appInfoManager = appInfoManager;
                }
            }
        };
        // Registered as recursive, so fragments nested inside StoreTabFragment's child fragment
        // managers also receive the manager.
        fm.registerFragmentLifecycleCallbacks(callbacks, true);

		// The task is added to this activity's TaskRegistry group, in the same steps as
		// startRestoreTask.
		AppRestoreTask appRestoreTask = new AppRestoreTask(this);
		TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
		appRestoreTask.executeDefault();
		taskGroup.addTask(appRestoreTask);
	}

	@Override
	public String getScreenName() {
		// Uses the stat name of the fragment currently in the content container, or null when that
		// fragment is not a BaseFragment.
		Fragment fragment = getSupportFragmentManager().findFragmentById(getContentLayoutId());
		if (fragment instanceof BaseFragment)
			return ((BaseFragment) fragment).getStatName();
		return null;
	}

	/**
	 * Called by the retry button on the failure view to run a fresh AppRestoreTask.
	 */
	public final void startRestoreTask() {
		AppRestoreTask appRestoreTask = new AppRestoreTask(this);
		TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
		appRestoreTask.executeDefault();
		taskGroup.addTask(appRestoreTask);
	}
	
	public final void showApps(ArrayList<AppInfo> appInfoList) {
		// A null list becomes an empty one, so AppInfoManager always receives a list.
		if (appInfoList == null) {
			appInfoList = new ArrayList<>();
        }
        // Assigned before the fragment transaction, so the pre-attach callback hands the new
        // manager to the store list fragments.
        appInfoManager = new AppInfoManager(this, appInfoList);
        // If the activity is not resumed, onResume enables the receiver and refreshes later.
        // Otherwise onResume has already run with no appInfoManager, so both happen here.
        if (isResumed()) {
            setPackageReceiverEnabled(true);
            appInfoManager.refreshInstalledState();
        }

		final StoreTabFragment fragment = new StoreTabFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(getContentLayoutId(), fragment);
		// commitAllowingStateLoss lets this run even after state has been saved, when commit()
		// would throw; showApps is reached from the task's completion.
		fragmentTransaction.commitAllowingStateLoss();

		// Setting the listener after the commit is fine because the transaction runs later on the
		// main thread; the listener clears itself after its first call.
		fragment.readyListener = new BaseFragment.ReadyListener() {
			@Override
			public void onReady() {
				fragment.readyListener = null;
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
		};
	}

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on every resume and removed on every pause. The refresh then
        // picks up apps that were installed while the activity was paused.
        setPackageReceiverEnabled(true);
        if (appInfoManager != null) {
            appInfoManager.refreshInstalledState();
        }
    }

    @Override
    public void onPause() {
        setPackageReceiverEnabled(false);
        super.onPause();
    }

    public final void setPackageReceiverEnabled(boolean enabled) {
        if (enabled) {
            // The null check stops a second registration when the receiver is already active.
            if (packageReceiver == null) {
                packageReceiver = new PackageListener() {
                    @Override
                    public void onPackageAdded(String packageName) {
                        if (appInfoManager != null) {
                            AppInfo appInfo = appInfoManager.getAppInfoMap().get(packageName);
                            // Mark a newly installed app as installed in the list
                            if (appInfo != null && !appInfo.enabled) {
                                // withEnabled produces a new entry. It replaces the old one in
                                // both the list slot and the map, then the list is sorted again
                                // and listeners are notified. For example, a disabled entry for
                                // package "x" becomes an enabled entry at the same index before
                                // sorting.
                                AppInfo installedAppInfo = appInfo.withEnabled(true);
                                ArrayList<AppInfo> appInfoList = appInfoManager.mAppInfoDataList;
                                appInfoList.set(appInfoList.indexOf(appInfo), installedAppInfo);
                                appInfoManager.getAppInfoMap().put(installedAppInfo.packageName, installedAppInfo);
                                appInfoManager.sortAppInfos(appInfoManager.mAppInfoDataList);
                                appInfoManager.notifyListeners();
                            }
                            // The refresh runs for every added package while appInfoManager is set.
                            appInfoManager.refreshInstalledState();
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                // Package-added broadcasts carry a "package:" data URI, so the filter needs this
                // scheme to match them.
                intentFilter.addDataScheme("package");
                registerReceiver(packageReceiver, intentFilter);
            }
        } else {
            if (packageReceiver != null) {
                unregisterReceiver(packageReceiver);
                // Cleared so the next enable registers a new receiver.
                packageReceiver = null;
            }
        }
    }
	
	public final void showExitConfirm() {
		// The dialog is added to this activity's task group. "Yes" finishes the activity; "no" has
		// no listener and just closes the dialog.
		TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);

		CancelableDialog cancelableDialog = CloudDialog.buildTwoChoiceResDialog(
				this,
				0, R.string.phonedata_finish_applist_question_and,
				R.string.common_yes, R.string.common_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        finish();
					}
				},
				null,
				null);
		taskGroup.addTask(cancelableDialog);
		cancelableDialog.showDialog();
	}

	public static void start(Activity activity, PhoneData.Item item) {
		Intent intent = new Intent(activity, AppRestoreActivity.class);
		// These extras are read back in onCreate as downloadUri and fileId.
		intent.putExtra("extra_download_uri", item.objectUrl);
		intent.putExtra("extra_file_id", item.fileId);
		activity.startActivity(intent);
	}
	
	public final void showLoadFailure() {
		// Inflated against the content layout to get its layout params, but attached by hand at
		// the end of this method.
		emptyView = LayoutInflater.from(this).inflate(R.layout.view_file_empty, getContentLayout(), false);
		ImageView icon = (ImageView) emptyView.findViewById(R.id.iv_file_empty_icon);
		icon.setImageResource(R.drawable.empty_error);
		TextView lblTitle = (TextView) emptyView.findViewById(R.id.tv_view_file_empty_title);
		lblTitle.setText(R.string.phonedata_backup_fail_loading_desc);
		TextView btnAction = (TextView) emptyView.findViewById(R.id.tv_button_empty_action);
		btnAction.setVisibility(View.VISIBLE);
		btnAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_16_refresh_selector,0,0,0);
		btnAction.setText(R.string.common_try_again);
		btnAction.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// The retry removes the failure view before restarting the task; onSuccess also
				// removes a view that is still there.
				if (emptyView != null) {
					getContentLayout().removeView(emptyView);
					emptyView = null;
				}
				startRestoreTask();
			}
		});

		getContentLayout().addView(emptyView);
	}
}
