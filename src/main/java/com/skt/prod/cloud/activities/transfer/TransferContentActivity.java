/*
 * Hosts a three-tab transfer screen with manual upload, auto upload and download tabs inside a
 * TransferTabsFragment. Callers build extras with the put*Extras helpers or launchWithTab and
 * start the screen through launch. onCreate reads those extras to decide which pending transfers
 * to resume and whether to start the next auto upload. It then passes the same extras to the tabs
 * fragment as arguments and attaches it. If the download-and-delete service is running at
 * creation, a progress dialog from OverQuotaDeleteController is shown on top.
 */
package com.skt.prod.cloud.activities.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.overquota.service.DownloadAndDeleteService;

import app.story.download.CloudTransferManager;
import app.transfer.task.TransferTask;
import app.overquota.OverQuotaDeleteController;
import app.base.activity.ToolbarBaseActivity;
import app.ui.base.list.BaseFragment;
import app.ui.base.list.TabFragment;
import app.transfer.ui.AutoUploadTabFragment;
import app.transfer.ui.DownloadTabFragment;
import app.transfer.ui.UploadTabFragment;

import androidx.fragment.app.FragmentTransaction;

public class TransferContentActivity extends ToolbarBaseActivity {
	/**
	 * Created in onCreate and null before that; getScreenName and selectTab both check for null.
	 */
	public TransferTabsFragment tabsFragment;

	/**
	 * Created only when DownloadAndDeleteService reports it is running during onCreate; otherwise
	 * it stays null.
	 */
	public OverQuotaDeleteController transferHelper;

	@Override
	public String getScreenName() {
		return tabsFragment != null ? tabsFragment.getStatName() : null;
	}

	/**
	 * Tab ids are TransferTabsFragment page positions: 0 manual upload, 1 auto upload, 2 download.
	 * The pager animates to the chosen page.
	 */
	public void selectTab(int tabId) {
		if (tabsFragment != null) {
			tabsFragment.viewPager.setCurrentItem(tabId, true);
		}
	}

	/**
	 * Puts the extras that open the download tab on landing.
	 */
	public static void putDownloadTabExtras(Bundle extras, boolean resumeUpload) {
		// 2 is the download page position; a true extra_resume_request makes onCreate resume
		// pending DOWNLOAD tasks.
		extras.putInt("extra_landing_tab_id", 2);
		extras.putBoolean("extra_resume_request", resumeUpload);
	}

	/**
	 * Puts the extras that open the manual upload tab on landing.
	 */
	public static void putManualUploadTabExtras(Bundle extras, boolean resumeUpload) {
		// 0 is the manual upload page position; a true extra_resume_request makes onCreate resume
		// pending UPLOAD tasks.
		extras.putInt("extra_landing_tab_id", 0);
		extras.putBoolean("extra_resume_request", resumeUpload);
	}

	/**
	 * Puts the extras that open the auto upload tab on landing.
	 */
	public static void putAutoUploadTabExtras(Bundle extras, boolean resumeUpload) {
		// 1 is the auto upload page position; a true extra_resume_request makes onCreate resume
		// pending AUTO_UPLOAD tasks.
		extras.putInt("extra_landing_tab_id", 1);
		extras.putBoolean("extra_resume_request", resumeUpload);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TActionBar actionBar = getTActionBar();
		actionBar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.white));
		actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7));
		actionBar.setTitleText(getString(R.string.common_transfer_content));
		actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		removeActionBarBottomLine();

		tabsFragment = new TransferTabsFragment();
		// The listener clears itself on its first call, so menu visibility and the visible hint
		// are set once, when the fragment reports ready.
		tabsFragment.readyListener = new BaseFragment.ReadyListener() {
			@Override
			public void onReady() {
				TransferTabsFragment fragment = tabsFragment;
				fragment.readyListener = null;
				fragment.setMenuVisibility(true);
				tabsFragment.setUserVisibleHint(true);
			}
		};

		Intent intent = getIntent();
		if (intent != null) {
			// The fragment receives the whole extras bundle, so the landing tab id and the resume
			// flags are also present in its arguments.
			tabsFragment.setArguments(intent.getExtras());
			// Defaults to -1 when the extra is absent; -1 matches no branch, so nothing is
			// resumed.
			int landingTabId = intent.getIntExtra("extra_landing_tab_id", -1);
			if (landingTabId == 0) {
				boolean resumeUpload = intent.getBooleanExtra("extra_resume_request", false);
				if (resumeUpload) {
					// resumePending declares InterruptedException, so it runs on a new thread
					// instead of inside onCreate. An interrupt simply ends that thread.
					new Thread() {
						@Override
						public void run() {
							try {
								CloudTransferManager.getInstance().resumePending(TransferTask.Kind.UPLOAD);
							} catch (InterruptedException e) {
							}
						}
					}.start();
				}
			} else if (landingTabId == 1) {
				boolean resumeUpload = intent.getBooleanExtra("extra_resume_request", false);
				if (resumeUpload) {
					new Thread() {
						@Override
						public void run() {
							try {
								CloudTransferManager.getInstance().resumePending(TransferTask.Kind.AUTO_UPLOAD);
							} catch (InterruptedException e) {
							}
						}
					}.start();
				}
			} else if (landingTabId == 2) {
				boolean resumeUpload = intent.getBooleanExtra("extra_resume_request", false);
				if (resumeUpload) {
					new Thread() {
						@Override
						public void run() {
							try {
								CloudTransferManager.getInstance().resumePending(TransferTask.Kind.DOWNLOAD);
							} catch (InterruptedException e) {
							}
						}
					}.start();
				}
			}

			// Defaults to true, so the next auto upload starts on every landing unless the caller
			// stored false. launchWithTab stores its resumeUpload argument under this key, not
			// under extra_resume_request.
			boolean resumeUploadOnLanding = intent.getBooleanExtra("com.skt.prod.cloud.extra.EXTRA_RESUME_AUTO_UPLOAD_ON_LANDING", true);
			if (resumeUploadOnLanding) {
				CloudTransferManager.getInstance().startNextAutoUpload();
			}
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace removes any fragment already in the base content container before adding the
		// tabs.
		transaction.replace(R.id.fl_activity_base_app_compat_content, tabsFragment);
		transaction.commit();

		// The running flag is read only once here; a service started later does not bring up the
		// dialog.
		if (DownloadAndDeleteService.getRunning()) {
			transferHelper = new OverQuotaDeleteController(this);
			transferHelper.showProgressDialog();
		}
	}

	public static void launch(Activity activity, Bundle extras) {
		Intent intent = new Intent(activity, TransferContentActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}

	/**
	 * Example: launchWithTab(a, 2, false) opens the download tab and suppresses
	 * startNextAutoUpload. It sets no extra_resume_request, so nothing is resumed. An id of 3 or
	 * -1 sends no extras at all, so no tab id is set and auto upload starts by default.
	 */
	public static void launchWithTab(Activity activity, int landingTabId, boolean resumeUpload) {
		Bundle extras = null;
		if (landingTabId >= 0 && landingTabId <= 2) {
			extras = new Bundle();
			extras.putInt("extra_landing_tab_id", landingTabId);
			extras.putBoolean("com.skt.prod.cloud.extra.EXTRA_RESUME_AUTO_UPLOAD_ON_LANDING", resumeUpload);
		}
		launch(activity, extras);
	}

	/**
	 * Has a fixed three pages; any position outside 0..2 gives a null title and a null page.
	 */
	public static class TransferTabsFragment extends TabFragment {
		@Override
		public int getPageCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				return getString(R.string.transfer_upload_manual);
			} else if (position == 1) {
				return getString(R.string.transfer_upload_auto);
			} else if (position == 2) {
				return getString(R.string.common_download);
			}

			return null;
		}

		@Override
		public BaseFragment createPage(int position) {
			if (position == 0) {
				return new UploadTabFragment();
			} else if (position == 1) {
				return new AutoUploadTabFragment();
			} else if (position == 2) {
				return new DownloadTabFragment();
			}

			return null;
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
		                          ViewGroup container,
		                          Bundle savedInstanceState) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
	}
}
