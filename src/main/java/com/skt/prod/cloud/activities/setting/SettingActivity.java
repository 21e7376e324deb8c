/*
 * Serves as the single activity for every settings page. Each static launcher wraps a
 * SettingPageInfo (page type, title resource, optional extras) under "extra_setting_page_info" and
 * starts the activity through launchWithBundle. onCreate reads that info and the notification
 * launch source before calling super. createFirstPage then opens the requested page, or
 * MainSettingFragment when none was given. createPage uses the same mapping for later pager items.
 * createPageFragment turns a page type into its fragment, attaching web URLs or stored extras as
 * arguments, and onPageInfoLoaded lets a page replace the stored info.
 */
package com.skt.prod.cloud.activities.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.model.SettingPageInfo;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.actionbar.TitleView;

import app.util3.CancelableDialog;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import e.a.a.a.config.AppConfig;
import app.base.activity.BaseActivity;
import app.base.activity.PagerFragment;
import app.base.activity.Titled;
import app.ui.base.list.BaseFragment;
import app.settings.presenter.SettingPageInfoCallback;
import app.autosave.dialog.AutoSaveSettingFragment;
import app.autosave.dialog.ImageVideoAutoSaveFragment;
import app.autosave.dialog.ImageVideoDeleteFragment;
import app.autosave.dialog.MainSettingFragment;
import app.autosave.dialog.NoticeFragment;
import app.autosave.dialog.OpenSourceFragment;
import app.password.ui.PasswordChangeFragment;
import app.password.ui.PasswordSetFragment;
import app.autosave.dialog.PhoneDataAutoSaveFragment;
import app.autosave.dialog.StorageInfoFragment;
import app.autosave.dialog.StorySettingFragment;
import app.ui.withdrawal.WithdrawalFragment;
import app.settings.fragments.AccountStorageInfoFragment;
import app.settings.fragments.AppInfoFragment;
import app.settings.fragments.ChangeMdnFragment;
import app.settings.fragments.HelpFragment;
import app.settings.fragments.InquiryHelpFragment;
import app.settings.fragments.MdnVerifyFragment;
import app.settings.fragments.PrivacyPolicyFragment;
import app.settings.fragments.SearchHelpFragment;
import app.settings.fragments.TermsServiceFragment;
import app.settings.fragments.UserAgreementFragment;
import app.autosave.dialog.NotificationSettingFragment;
import app.ui.secondstep.SecondStepFragment;
import app.autosave.dialog.DocumentAutoSaveFragment;
import app.autosave.dialog.MusicRecordAutoSaveFragment;
import app.ui.dialog.CloudDialog;

import androidx.core.content.ContextCompat;

public class SettingActivity extends PagerFragment implements SettingPageInfoCallback {

	/**
	 * ChangeMdnFragment.putArguments packs the MDN and its three timestamps into a page bundle.
	 * The bundle travels as SettingPageInfo extras and is given to the fragment by the change-MDN
	 * case. Among the launchers, only this one fills extras.
	 */
	public static void launchChangeMdn(Activity activity, String mdn, long createdAt, long updatedAt, long expiresAt, boolean showReviewPopup) {
		Bundle pageBundle = new Bundle();
		ChangeMdnFragment.putArguments(pageBundle, mdn, createdAt, updatedAt, expiresAt, showReviewPopup);
		SettingPageInfo info = new SettingPageInfo(SettingPageInfo.PageType.CHANGE_MDN, R.string.setting_add_storage, null);
		info.extras = pageBundle;
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", info);
		launchWithBundle(activity, bundle);
	}

	public static void launchNotification(Activity activity) {
		Bundle bundle = new Bundle();
		// The remaining launchers differ only in page type and title resource. None of them sets
		// extras, so any page that reads pageInfo.extras gets null when opened this way.
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.NOTIFICATION, R.string.setting_notification, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchAccountInfo(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.ACCOUNT_INFO, R.string.setting_info_account, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchStorageUsage(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.STORAGE_USAGE, R.string.setting_info_storage, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchUserAgreement(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.APP_INFO_USER_AGREEMENT, R.string.setting_user_agreement_app_info, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchPrivacyPolicy(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.APP_INFO_USER_AGREEMENT_PRIVATE_POLICY, R.string.setting_policy_private, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchNewCloudAgreement(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.APP_INFO_USER_AGREEMENT_NEW_CLOUD, R.string.setting_agreement_service, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchPhoneDataAutoSave(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.PHONE_DATA_AUTO_SAVE, R.string.setting_save_phonedata, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchAutoSaveSetting(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.AUTO_SAVE_SETTING, R.string.transfer_upload_auto, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchInquiry(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.INQUIRY, R.string.setting_user_guide, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchNotice(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.NOTICE, R.string.setting_notice, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchClearDevice(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.IMAGE_VIDEO_DELETE, R.string.setting_clear_device, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchHome(Activity activity) {
		// Passes no extras, so pageInfo stays null and the first page is MainSettingFragment with
		// launch source 0.
		Intent intent = new Intent(activity, SettingActivity.class);
		activity.startActivity(intent);
	}

	public static void launchLeaveService(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.DESTROY_USER, R.string.leave_fennedex, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchStory(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.STORY, R.string.setting_story, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchUserGuide(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_setting_page_info", new SettingPageInfo(SettingPageInfo.PageType.USER_GUIDE, R.string.setting_user_guide, null));
		launchWithBundle(activity, bundle);
	}

	public static void launchGoodbyeDialog(Activity activity) {
		// The activity is cast to BaseActivity, so calling this with any other Activity throws
		// ClassCastException.
		TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup((BaseActivity)activity);
		CancelableDialog dialog = CloudDialog.showTitledMessageWithListener(activity, R.string.goodbye_fennedex_title, R.string.goodbye_fennedex_message, (ProgressCallback)null);
		// The dialog is added to the activity's task group before it is shown. It is built with a
		// null ProgressCallback.
		taskGroup.addTask(dialog);
		dialog.showDialog();
	}
	
	public static void launchWithBundle(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, SettingActivity.class);
		// Copies every entry of the bundle into the intent's extras, where onCreate reads them
		// back.
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * The page to open first, or null for the main settings page. It can also be replaced later by
	 * onPageInfoLoaded.
	 */
	public SettingPageInfo pageInfo;
	/**
	 * Read from the "launched_from_rlc_notification" extra, with a default of 0. It is forwarded
	 * only to MainSettingFragment arguments.
	 */
	public int launchSource = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both fields are filled before super.onCreate, so they are already set during the base
		// class's creation work.
		Intent intent = getIntent();
		if(intent != null) {
			Bundle extras = intent.getExtras();
			if(extras != null) {
				this.pageInfo = extras.getParcelable("extra_setting_page_info");
				launchSource = extras.getInt("launched_from_rlc_notification", 0);
			}
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public BaseFragment createFirstPage() {
		SettingPageInfo pageInfo = this.pageInfo;
		if(pageInfo != null) {
			// A requested page goes through the same mapping as pager items, so null can also be
			// returned here.
			return createPageFragment(pageInfo);
		}

		int launchSource = this.launchSource;
		// Builds the same main page as the first switch case, using the stored launch source.
		BaseFragment fragment = new MainSettingFragment();
		Bundle arg = new Bundle();
		arg.putInt("launched_from_rlc_notification", launchSource);
		fragment.setArguments(arg);

		return fragment;
	}

	@Override
	public BaseFragment createPage(int position, Titled item) {
		// Every item the pager supplies must be a SettingPageInfo, or the cast fails.
		return createPageFragment((SettingPageInfo)item);
	}

	/**
	 * Returns null for an ordinal with no case, and for the MDN-verify case when it has no extras.
	 */
	public BaseFragment createPageFragment(SettingPageInfo pageInfo) {
		BaseFragment fragment;
		// Cases follow the declaration order of SettingPageInfo.PageType.
		switch(pageInfo.pageType.ordinal()) {

			case 0:
				int launchSource = this.launchSource;
				fragment = new MainSettingFragment();
				Bundle arg = new Bundle();
				arg.putInt("launched_from_rlc_notification", launchSource);
				fragment.setArguments(arg);
				break;
			case 1:
				fragment = new AccountStorageInfoFragment();
				Bundle accountInfoExtra = pageInfo.extras;
				if(accountInfoExtra != null)
					fragment.setArguments(accountInfoExtra);
				// Extras are used once and then cleared on the shared pageInfo. Building this page
				// again from the same info yields a fragment with no arguments.
				pageInfo.extras = null;
				break;
			case 2:
				fragment = new AutoSaveSettingFragment();
				break;
			case 3:
				fragment = new ImageVideoAutoSaveFragment();
				break;
			case 4:
				fragment = new PhoneDataAutoSaveFragment();
				break;
			case 5:
				fragment = new ImageVideoDeleteFragment();
				break;
			case 6:
				fragment = new PasswordSetFragment();
				break;
			case 7:
				fragment = new PasswordChangeFragment();
				break;
			case 8:
				fragment = new SecondStepFragment();
				break;
			case 9:
				fragment = new MusicRecordAutoSaveFragment();
				break;
			case 10:
				fragment = new DocumentAutoSaveFragment();
				break;
			case 11:
				fragment = new NoticeFragment();
				// The web-page cases all follow this pattern: a URL from AppConfig under "url",
				// plus a null "EXTRA_PAGE_CODE".
				Bundle noticeBundle = new Bundle();
				noticeBundle.putString("url", AppConfig.getNoticeListUrl());
				noticeBundle.putString("EXTRA_PAGE_CODE",null);
				fragment.setArguments(noticeBundle);
				break;
			case 12:
				fragment = new HelpFragment();
				Bundle bundle = new Bundle();
				bundle.putString("url", AppConfig.getHelpUrl());
				bundle.putString("EXTRA_PAGE_CODE",null);
				fragment.setArguments(bundle);
				break;
			case 13:
				fragment = new InquiryHelpFragment();
				Bundle questionBundle = new Bundle();
				questionBundle.putString("url", AppConfig.getInquiryInfoUrl());
				questionBundle.putString("EXTRA_PAGE_CODE", null);
				fragment.setArguments(questionBundle);
				break;

			case 14:
				fragment = new AppInfoFragment();
				break;
			case 15:
				fragment = new UserAgreementFragment();
				break;
			case 16:
				fragment = new TermsServiceFragment();
				Bundle termsServiceBundle = new Bundle();
				termsServiceBundle.putString("url", AppConfig.getTermsOfServiceUrl());
				termsServiceBundle.putString("EXTRA_PAGE_CODE", null);
				fragment.setArguments(termsServiceBundle);
				break;
			case 17:
				fragment = new PrivacyPolicyFragment();
				Bundle termsPrivacyBundle = new Bundle();
				termsPrivacyBundle.putString("url", AppConfig.getPrivacyUrl());
				termsPrivacyBundle.putString("EXTRA_PAGE_CODE", null);
				fragment.setArguments(termsPrivacyBundle);
				break;
			case 18:
				fragment = new OpenSourceFragment();
				Bundle openSourceBundle = new Bundle();
				openSourceBundle.putString("url", AppConfig.getOpenSourceUrl());
				openSourceBundle.putString("EXTRA_PAGE_CODE", null);
				fragment.setArguments(openSourceBundle);
				break;
			case 19:
				fragment = new NotificationSettingFragment();
				break;
			case 20:
				Bundle mdnInfoExtra = pageInfo.extras;
				if(mdnInfoExtra != null) {
					// ChangeMdnFragment is created whether or not extras exist. Only the
					// launchChangeMdn path supplies them.
					fragment = new ChangeMdnFragment();
					fragment.setArguments(mdnInfoExtra);
				}else{
					fragment = new ChangeMdnFragment();
				}
				break;
			case 21:
				// The verify page is created only with extras. None of the launchers here set
				// extras for this type, so reaching this case that way yields null.
				Bundle verifyMdnExtra = pageInfo.extras;
				if(verifyMdnExtra != null)
				{
					fragment = new MdnVerifyFragment();
					fragment.setArguments(verifyMdnExtra);
				}else{
					fragment = null;
				}
				break;
			case 22:
				fragment = new StorageInfoFragment();
				Bundle storageUsageBundle = new Bundle();
				storageUsageBundle.putString("url", AppConfig.getCapacityWithPaymentUrl());
				storageUsageBundle.putString("EXTRA_PAGE_CODE", null);
				fragment.setArguments(storageUsageBundle);
				break;
			case 23:
				fragment = new SearchHelpFragment();
				Bundle searchBundle = new Bundle();
				searchBundle.putString("url",AppConfig.getInfoSearchUrl());
				searchBundle.putString("EXTRA_PAGE_CODE",null);
				fragment.setArguments(searchBundle);
				break;
			case 24:
				fragment = new StorySettingFragment();
				break;
			case 25:
				fragment = new WithdrawalFragment();
				break;
			default:
				fragment = null;
				break;
		}

		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only delegates. pageInfo is not saved here, so after recreation onCreate reads it again
		// from the intent, and any value set by onPageInfoLoaded is not kept.
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void setupActionBar(TActionBar actionBar) {
		actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
		// Unlike RecycleBinActivity, the action bar's bottom line is kept here.
		actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
	}

	@Override
	public void onTitleViewReady(TitleView view) {

	}

	@Override
	public void onPageInfoLoaded(SettingPageInfo pageInfo) {
		// The replacement affects createFirstPage only if the base class calls it after this
		// point.
		this.pageInfo = pageInfo;
	}
}
