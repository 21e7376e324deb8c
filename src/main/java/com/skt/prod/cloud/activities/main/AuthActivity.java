/*
 * Runs the tutorial-and-start screen: a five-page pager with indicator dots, a start button, and a
 * chain of background tasks that sign the user in. Tapping start shows a blocking dialog and calls
 * loginWith, whose sessionTask fetches the profile and hands a parameter map to a LoginCallback.
 * ResumeLoginAction sends that map through processLogin (SSO login) to requestLogin (server
 * login); a zero result launches the home screen and finishes, while code 51723 leads to the
 * dormant dialog or requestDormancyRelease. The three task fields are shared state: loginWith
 * starts only when sessionTask and loginTask are idle, and both cancelListener and onDestroy
 * cancel all three. When the profile fetch finishes while the screen is not resumed, the action is
 * parked in pendingAction and replayed by onResume.
 */
package com.skt.prod.cloud.activities.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.CViewPager;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.workers.MediaSyncWorker;
import com.skt.prod.lib.stat.StatManager;

import app.api.PushApiProvider;
import app.api.request.OperationResult;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.network.api.BlockPeriod;
import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.auth.ClientProviderFactory;
import app.auth.CloudAuthManager;
import app.cloud.launch.CloudLaunchManager;
import app.network.NetworkStatusManager;
import app.permission2.PermissionManager;
import e.a.a.a.config.AppConfig;
import app.di.activities.AppComponent;
import app.base.activity.BaseActivity;
import app.callback.AuthFinishCallback;
import app.callback.AuthPermissionCallback;
import app.callback.AuthResultCallback;
import app.callback.DismissAndCheckClickListener;
import app.callback.DismissClickListener;
import app.callback.HomeReceiverHolder;
import app.callback.LinkLauncher;
import core.base.shared.app.ui.login.UrlClickListener;
import app.pager.PageSkippingPagerAdapter;
import app.ui.dialog.CloudDialog;
import core.base.shared.app.util.TextLinks;
import app.util.UrlSpan;
import app.util.Utilities;
import e.a.a.b.a.support.DebouncedClickListener;
import e.a.a.b.a.support.ExecutableTask;
import app.net.task.ApiResult;
import app.util2.DateTimeUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import sso.auth.SsoAuthApi;
import sso.auth.SsoAuthenticator;
import app.stat.api.StatApi;
import app.util3.CancelableDialog;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import app.common.CollectionUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 튜토리얼 및 로그인 시작 화면
 */
public class AuthActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Log tag used for the missing local_auto_login_yn warning in processLogin.
	 */
	private static final String TAG = "AuthActivity";

	/**
	 * Sizes both the indicator array and the adapter count, but createFragment returns a fragment
	 * only for positions 0 to 4, so raising this without adding cases makes the extra pages get
	 * null.
	 */
	private static final int TUTORIAL_PAGE_COUNT = 5;

	/**
	 * One dot per tutorial page, built in onCreate; selectIndicator toggles their selected state,
	 * so the array is null until onCreate has run.
	 */
	public View[] mImgTutorialSelectors;
	public TextView startButton;

	/**
	 * Set only when a profile fetch completes while the activity is not resumed; onResume clears
	 * it before replaying it, and onDestroy drops it.
	 */
	public LoginCallback pendingAction = null;
	/**
	 * Each task is kept in a field so cancelListener and onDestroy can cancel it; loginWith reads
	 * the status of sessionTask and loginTask to avoid starting a second chain.
	 */
	public ExecutableTask<Void, Void, ApiClient.AccountInfoResult> sessionTask;
	public ExecutableTask<Void, Void, Integer> loginTask;
	public ExecutableTask<Void, Void, OperationResult> dormancyTask;
	/**
	 * Assigned by showDormantDialog and reset to null by dismissDormantDialog, so a null value
	 * means no dormant dialog is tracked.
	 */
	public DormantDialog dormantDialog;
	/**
	 * Non-null once the WebView update popup has been built in onCreate, which keeps a second
	 * popup from being created.
	 */
	public CloudDialog webviewUpdatePopup;
	/**
	 * These four collaborators are assigned at the start of onCreate and cast to concrete types
	 * where they are used, so nothing may touch them before onCreate.
	 */
	public FolderEvents folderEvents;
	public AuthManager userDataStore;
	public ApiClient authService;
	public SsoAuthApi ssoClient;
	/**
	 * Set true when processLogin starts and set back to false on every failure branch, which
	 * switches getScreenName between the two screen ids.
	 */
	public Boolean loginSuccess = false;

	@Override
	public String getScreenName() {
		// The returned id tags the start-button stat event in onClick.
		return loginSuccess ? "login.success" : "login.main";
	}

	// Google Play 스토어가 활성화된 경우 WebView 스토어 페이지를 연다.
	public final void openWebViewMarket() {
		if (Utilities.isPlayStoreInstalled()) {
			// The store page opens only when the store package's enabled setting is the default or
			// explicitly enabled; any disabled state skips the intent.
			int settingState = CloudApplication.getInstance().getPackageManager().getApplicationEnabledSetting("com.android.vending");
			if (settingState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || settingState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id=com.google.android.webview"));
				// Starting only a resolvable intent avoids an ActivityNotFoundException when
				// nothing can handle the market URI.
				if (CollectionUtil.isResolvable(intent)) {
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Asks for five permission groups only when hasPermissions reports them not granted; both
	 * callbacks do nothing, so the answer does not change the login flow.
	 */
	public final void requestMissingPermissions() {
		PermissionManager.Permission[] permissions = new PermissionManager.Permission[] { PermissionManager.Permission.STORAGE, PermissionManager.Permission.CONTACTS, PermissionManager.Permission.CALENDAR, PermissionManager.Permission.SMS, PermissionManager.Permission.PHONE };
		if (!PermissionManager.hasPermissions(permissions)) {
			requestAppPermissions(permissions, new PermissionCallback() {
				@Override public void onGranted() {
				}
				@Override public void onDenied() {
				}
			});
		}
	}

	public final void showPermissionSettingDialog() {
		// Installed as the dialog's dismiss listener, so dismissing the dialog in any way records
		// it as shown and then triggers the permission request; onCreate reads that flag to show
		// the dialog only once.
		ProgressCallback onRequestPermissionClickListener = new ProgressCallback() {

			@Override public void onProgress(int progress) {
				((CloudPreferenceManager) folderEvents).markAppPermissionSettingDialogShown();
				requestMissingPermissions();
			}
		};

		View contentView = LayoutInflater.from(this).inflate(R.layout.app_permission_setting_dialog, null);

		// On Android 9 and later the guide text is replaced with a different string resource.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			((TextView) contentView.findViewById(R.id.tv_guide_text)).setText(R.string.phonedata_storage_guide_pos_and);
		}

		CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(this);
		builder.setBodyMode(101);
		builder.bodyLayout.addView(contentView);
		builder.setTitleRes(R.string.phonedata_setting_permission_and);
		builder.cancelable = true;
		builder.setPositiveButtonRes(R.string.common_confirm, null);
		builder.dismissListener = onRequestPermissionClickListener;

		// Like the other CloudDialog instances in this class, the dialog joins the activity's task
		// group before it is shown.
		TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
		CancelableDialog dialog = builder.build();
		taskGroup.addTask(dialog);
		dialog.showDialog();
	}

	@Override
	public void onClick(View v) {

		// The blocking dialog goes up first with cancelListener attached, so backing out of it
		// cancels whichever tasks the tap starts.
		showBlockingDialogInternal(true, true, cancelListener, this);

		StatApi stat = (StatApi) CloudApplication.getInstance().getNetworkService();
		String screenId = getScreenName();
		((StatManager) stat).logEvent(screenId, "start", "tap");

		// ResumeLoginAction forwards the fetched profile straight into processLogin.
		ResumeLoginAction action = new ResumeLoginAction();
		loginWith(action);
	}

	/**
	 * Cancels each task that exists; cancelling sessionTask also runs its onCancelled, which
	 * closes any dormant dialog.
	 */
	public final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (sessionTask != null) {
				sessionTask.cancel(true);
			}

			if (loginTask != null) {
				loginTask.cancel(true);
			}

			if (dormancyTask != null) {
				dormancyTask.cancel(true);
			}
		}
	};

	/**
	 * Used only after the dormant dialog is confirmed: it carries the values captured at that
	 * point and sends the new profile parameters to authPassword with an AuthResultCallback,
	 * instead of going through processLogin.
	 */
	public class LoginRetryAction implements LoginCallback {

		public final String userId;
		public final long requestTime;
		public final boolean autoLogin;

		public LoginRetryAction(String userId, long requestTime, boolean autoLogin) {
			this.userId = userId;
			this.requestTime = requestTime;
			this.autoLogin = autoLogin;
		}

		@Override
		public void onLoginResult(String sso, HashMap<String, String> params) {

			AuthActivity self = AuthActivity.this;
			String userId = this.userId;
			long requestTime = this.requestTime;
			boolean autoLogin = this.autoLogin;

			SsoAuthApi client = self.ssoClient;
			AuthResultCallback callback = new AuthResultCallback(self, sso, userId, autoLogin, requestTime);
			((SsoAuthenticator) client).authPassword(self, params, userId, callback);
		}
	}

	/**
	 * The default action, used by the start tap and by every retry that processLogin triggers.
	 */
	public class ResumeLoginAction implements LoginCallback {

		private ResumeLoginAction() {
		}

		@Override
		public void onLoginResult(String sso, HashMap<String, String> params) {
			dispatchLogin(AuthActivity.this, sso, params);
		}
	}

	/**
	 * Returns without doing anything while a profile fetch or server login is still running, so
	 * repeated taps cannot start parallel chains; dormancyTask is not part of this check.
	 */
	public final void loginWith(final LoginCallback action) {

		// 진행 중인 계정 정보 조회나 로그인 작업이 없을 때만 시작한다.
		if (sessionTask == null || sessionTask.getStatus() == ExecutableTask.Status.FINISHED) {
			if (loginTask == null || loginTask.getStatus() == ExecutableTask.Status.FINISHED) {
				// doInBackground fetches the account profile, and onPostExecute decides whether
				// the action runs, is parked, or becomes an error dialog.
				sessionTask = new ExecutableTask<Void, Void, ApiClient.AccountInfoResult>() {

					@Override
					public ApiClient.AccountInfoResult doInBackground(Void... params) {

						return ((ApiClientImpl) authService).getProfile();
					}

					@Override
					public void onPostExecute(ApiClient.AccountInfoResult result) {

						super.onPostExecute(result);
						// A parked action is replayed by onResume through loginWith, which fetches
						// the profile again rather than reusing this result.
						if (isResumed() == false) {
							dismissBlocking(AuthActivity.this);
							pendingAction = action;
							return;
						}
						ApiResult res1;

						// On code 0 the result and URL become the parameter map, and the blocking
						// dialog is made non-cancelable so back cannot interrupt the SSO step; any
						// other code closes the dialog and shows an error with no BlockPeriod, so
						// the 51716 branch then shows no dates.
						if (result.result.code == 0) {
							String url = "http://www.sample.com";
							HashMap<String, String> params = CollectionUtil.toParamMap(result, url);
							setDialogCancelable(AuthActivity.this, false);
							action.onLoginResult(result.getName(), params);
						}
						else {
							dismissBlocking(AuthActivity.this);
							res1 = result.result;
							handleError(AuthActivity.this, res1.code, res1.message, result.message, null);
						}
					}

					@Override
					public void onCancelled() {

						// Skipped once the activity is finishing or destroyed, because the dormant
						// dialog is then handled by onDestroy.
						if (!isFinishingOrDestroyed()) {
							dismissDormantDialog(AuthActivity.this);
						}
					}
				};
				sessionTask.executeDefault();
			}
		}
	}

	/**
	 * This static helper, like setDialogCancelable, handleError, proceedLogin,
	 * dismissDormantDialog and getStartButton, only forwards to an instance member of the given
	 * activity.
	 */
	public static void dispatchLogin(AuthActivity activity, String sso, HashMap<String, String> params) {
		activity.processLogin(sso, params);
	}

	/**
	 * Does nothing when no blocking dialog is present.
	 */
	public static void setDialogCancelable(AuthActivity activity, boolean cancelabled) {
		Dialog d = activity.getBlockingDialog();
		if (d != null) {
			d.setCancelable(cancelabled);
		}
	}

	/**
	 * loginSuccess turns true before the SSO call, so getScreenName reports success while the
	 * attempt is in flight and until a failure branch resets it.
	 */
	public final void processLogin(final String sso, HashMap<String, String> params) {

		loginSuccess = true;

		SsoAuthApi.SsoResultCallback callback = new SsoAuthApi.SsoResultCallback() {

			@Override
			public void onResult(Map<String, String> result) {

				// Results that arrive after the activity is finishing are dropped so no dialog or
				// task is started on a closing screen.
				if (isFinishingOrDestroyed()) {
					return;
				}

				// Three outcomes: 0 goes on to the ist check, 1007 and 1201 restart the whole
				// chain with a fresh profile fetch, and any other code ends the attempt.
				int responseCode = Integer.parseInt(result.get("error"));
				if (responseCode == 0) {
					//success
					String ssoId = result.get("sso_login_id");
					String autoLoginYn = result.get("auto_login_yn");
					String localAutoLoginYn = result.get("local_auto_login_yn");

					if (localAutoLoginYn == null) {
						if (Logger.isLoggable(Log.WARN)) {
							Logger.warn(TAG, "[onPostExecute] localAutoLoginYn does not exist.");
						}
					}

					// Only the exact value "Y" enables auto login; a missing value logs the
					// warning above and counts as false.
					boolean autoLogin = "Y".equals(localAutoLoginYn);
					String openIdType = result.get("token_type");
					String idToken = result.get("id_token");
					String type = result.get("ist");
					String state = result.get("state");
					String redirectUri = result.get("redirect_uri");

					// Only these nine ist values proceed to the server login; any other value
					// resets loginSuccess and restarts the chain.
					if (ValidatorUtil.equalsNullSafe("10", type) ||
							ValidatorUtil.equalsNullSafe("11", type) ||
							ValidatorUtil.equalsNullSafe("12", type) ||
							ValidatorUtil.equalsNullSafe("90", type) ||
							ValidatorUtil.equalsNullSafe("91", type) ||
							ValidatorUtil.equalsNullSafe("92", type) ||
							ValidatorUtil.equalsNullSafe("93", type) ||
							ValidatorUtil.equalsNullSafe("15", type) ||
							ValidatorUtil.equalsNullSafe("16", type)) {
						// Kept non-cancelable while the server login runs, since that task's
						// result decides whether the activity finishes.
						setDialogCancelable(AuthActivity.this, false);
						requestLogin(sso, idToken, ssoId, autoLogin, type);
					}
					else {
						// 허용되지 않은 ist 값이면 로그인을 다시 시도한다.
						loginSuccess = false;

						// Cancel is re-enabled before the retry so the user can still back out of
						// a repeating retry.
						setDialogCancelable(AuthActivity.this, true);
						loginWith(new ResumeLoginAction());
					}
				}
				else if (responseCode == 1007 || responseCode == 1201) {
					loginSuccess = false;

					setDialogCancelable(AuthActivity.this, true);
					loginWith(new ResumeLoginAction());
				}
				else {
					loginSuccess = false;

					// isSsoError decides whether a message is shown; for other codes the blocking
					// dialog just closes without explanation.
					if (CollectionUtil.isSsoError(responseCode)) {
						dismissBlocking(AuthActivity.this);
						showSsoError(responseCode);
					}
					else {
						dismissBlocking(AuthActivity.this);
					}
				}
			}
		};

		((SsoAuthenticator) this.ssoClient).login(this, params, callback);
	}

	public static void handleError(AuthActivity activity, int code, String message, String desc, BlockPeriod account) {
		activity.showErrorDialog(code, message, desc, account);
	}

	/**
	 * While the network is disconnected, the generic code-99 message replaces the SDK message that
	 * would include the response code.
	 */
	public final void showSsoError(int responseCode) {

		String msgString = null;
		if (NetworkStatusManager.instance.isDisconnected()) {
			msgString = CollectionUtil.getErrorMessage(99, (String) null);
		}
		else {
			msgString = getString(R.string.error_sso_sdk_default, responseCode);
		}

		TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
		CancelableDialog dlg = CloudDialog.showTextMessage(this, null, msgString, null);
		taskGroup.addTask(dlg);
		dlg.showDialog();
	}

	/**
	 * Picks a dialog by code: 9006 hands off to HomeGMActivity, 9000 shows a notice that finishes
	 * the activity on confirm, 51716 builds the blocked-user layout, and every other code goes
	 * through CollectionUtil.getErrorMessage.
	 */
	public final void showErrorDialog(final int code, final String message, String desc, BlockPeriod account) {
		String title = null;
		String msg = message;
		if (code == 9006) {
			// forceUpgrade
			HomeGMActivity.createForceUpdateDialog(desc, this);
			return;
		}

		if (code == 9000) {
			title = getString(R.string.common_notice);
			// A blank server description falls back to the default server-check text.
			msg = ValidatorUtil.isBlank(desc) ? getString(R.string.common_check_server_desc) : desc;

			TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
			CancelableDialog dlg = CloudDialog.showTextMessage(this, title, msg, new ProgressCallback() {
				@Override
				public void onProgress(int progress) {
					AuthActivity.this.finish();
				}
			});
			taskGroup.addTask(dlg);
			dlg.showDialog();
			return;
		}

		// This branch shows the block period only when a non-null BlockPeriod is passed.
		if (code == 51716) {

			View contentView = LayoutInflater.from(this).inflate(R.layout.view_dialog_blocked_user, null);
			String dateFormat = getString(R.string.cal_yyyy_mm_dd_and);
			if (account != null) {
				// The period reads start~end, both formatted with the localized date pattern.
				String period = DateTimeUtils.format(account.startTime, dateFormat) + "~" + DateTimeUtils.format(account.endTime, dateFormat);
				((TextView) contentView.findViewById(R.id.tv_view_dialog_blocked_user_date)).setText(period);
			}
			TextView descTv = (TextView) contentView.findViewById(R.id.tv_view_dialog_blocked_user_description);
			msg = getString(R.string.user_question_way);
			String formatHintUrlCaption = getString(R.string.common_homepage_and);
			descTv.setText(msg);
			TextLinks.setLinkListener(descTv, new LinkLauncher(this));
			Spannable span = new SpannableString(descTv.getText());
			// The caption string is searched in msg, and its offsets fit the span because descTv
			// was just given msg as its text.
			Matcher matcher = Pattern.compile(formatHintUrlCaption).matcher(msg);
			if (matcher.find()) {
				String homePageUrl = AppConfig.getInquiryUrl();
				int start = matcher.start();
				int end = matcher.end();
				UrlClickListener l = new UrlClickListener(this);
				span.setSpan(new UrlSpan(homePageUrl, l), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextLinks.linkify(descTv);
			}
			// The span is set last so the UrlSpan replaces the plain text; with no match it is a
			// plain copy of the same text.
			descTv.setText(span);
			TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
			CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(this);
			builder.setBodyMode(100);
			builder.bodyLayout.addView(contentView);
			builder.setPositiveButtonRes(R.string.common_confirm, null);
			CancelableDialog dlg = builder.build();
			taskGroup.addTask(dlg);
			dlg.showDialog();
			return;
		}

		msg = CollectionUtil.getErrorMessage(code, msg);

		// 일반적 메시지만 있는 경우 대응
		TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
		CancelableDialog dlg = CloudDialog.showTextMessage(this, null, msg, null);
		taskGroup.addTask(dlg);
		dlg.showDialog();
	}

	/**
	 * Runs the server login in the background and keeps the values onPostExecute needs in the
	 * task's own fields; the returned code is the code of the last call made.
	 */
	public final void requestLogin(final String sso, final String idToken, final String ssoId, final boolean autoLogin, final String userCode) {

		loginTask = new ExecutableTask<Void, Void, Integer>() {
			// Defaults matter: userId stays 0 and published false unless the new-user branch runs,
			// account stays null outside that branch, and message stays null when the login call
			// itself fails.
			long userId = 0L;
			boolean published;
			String message = null;
			String desc;
			BlockPeriod account;

			@Override public Integer doInBackground(Void... params) {

				ApiClient.LoginResult login = ((ApiClientImpl) authService).login(sso, idToken);

				int code = login.result.code;
				if (code == 0) {
					// New users fetch the story by the returned userId and also record published
					// and account for the dormancy and blocked-user checks; other users fetch the
					// album and store the current time as the creation time.
					if (login.isNew()) {
						userId = login.getUserId();
						ApiClient.StoryDetailResult story = ((ApiClientImpl) authService).getStory(userId, sso, idToken);
						code = story.result.code;
						if (code == 0) {
							((CloudAuthManager) userDataStore).applyAuthResult(story.getStartTime(), story.getEndTime(),
									story.getDuration(), story.getSize(),
									ssoId, sso, autoLogin, story.getTitle(), story.getDescription());
						}
						message = story.result.message;
						desc = story.message;
						published = story.getPublished();
						account = story.getAccount();
					}
					else {
						ApiClient.StoryInfoResult album = ((ApiClientImpl) authService).fetchAlbum(sso, idToken);
						code = album.result.code;
						if (code == 0) {
							((CloudAuthManager) userDataStore).applyAuthResult(album.getId(), album.getCount(), album.getLimit(), album.getOffset(),
									ssoId, sso, autoLogin, album.getToken(), album.getUrl());
							((CloudPreferenceManager) folderEvents).setUserCreatedTime(System.currentTimeMillis());
						}
						message = album.result.message;
						desc = album.message;
					}
				}
				else {
					desc = login.message;
				}

				return code;
			}

			@Override public void onPostExecute(Integer result) {

				super.onPostExecute(result);
				// On success the home screen is started only if the activity is resumed, but
				// finish runs in both cases.
				if (result == 0) {
					//success 
					if (isResumed()) {
						getStartButton(AuthActivity.this).setEnabled(false);
						HomeGMActivity.startWithSequence(AuthActivity.this, CloudLaunchManager.instance.startCommonInfoTask());
					}
					AuthActivity.this.finish();
				}
				else if (result == 51723) {
					loginSuccess = false;

					if (published == false && ValidatorUtil.equalsNullSafe(userCode, "11")) {
						dismissBlocking(AuthActivity.this);
						showDormantDialog(ssoId, userId, autoLogin);
					}
					else {
						setDialogCancelable(AuthActivity.this, false);
						proceedLogin(AuthActivity.this, sso, idToken, ssoId, autoLogin, userId);
					}
				}
				else {
					loginSuccess = false;

					dismissBlocking(AuthActivity.this);
					showErrorDialog(result, message, desc, account);
				}
			}
		};

		loginTask.executeDefault();
	}

	/**
	 * Calls requestDelivery, and on code 0 replaces the result with the story fetch, so
	 * onPostExecute reports the story's code; for example, delivery 0 with story code 500 shows
	 * the error dialog for 500.
	 */
	public final void requestDormancyRelease(final String sso, final String idToken, final String ssoId, final boolean autoLogin, final long userId) {

		dormancyTask = new ExecutableTask<Void, Void, OperationResult>() {

			@Override
			public OperationResult doInBackground(Void... params) {

				OperationResult result = ((ApiClientImpl) authService).requestDelivery(userId, sso, idToken);
				if (result.result.code == 0) {
					ApiClient.StoryDetailResult story = ((ApiClientImpl) authService).getStory(userId, sso, idToken);
					result = story;
					if (story.result.code == 0) {
						((CloudAuthManager) userDataStore).applyAuthResult(story.getStartTime(), story.getEndTime(),
								story.getDuration(), story.getSize(),
								ssoId, sso, autoLogin, story.getTitle(), story.getDescription());
					}
				}

				return result;
			}

			@Override
			public void onPostExecute(OperationResult result) {

				super.onPostExecute(result);
				// The blocking dialog closes in both outcomes; success shows the completion
				// message with AuthFinishCallback, and failure also closes the dormant dialog
				// before the error.
				dismissBlocking(AuthActivity.this);
				if (result.result.code == 0) {
					TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(AuthActivity.this);
					CancelableDialog dlg = CloudDialog.showTitledMessageWithListener(AuthActivity.this, 0, R.string.dormancy_complete_desc_and, new AuthFinishCallback(AuthActivity.this));
					taskGroup.addTask(dlg);
					dlg.showDialog();
				}
				else {
					dismissDormantDialog(AuthActivity.this);
					showErrorDialog(result.result.code, result.result.message, null, null);
				}
			}
		};
		dormancyTask.executeDefault();
	}

	public static void proceedLogin(AuthActivity activity, String sso, String idToken, String ssoId, boolean autoLogin, long userId) {
		activity.requestDormancyRelease(sso, idToken, ssoId, autoLogin, userId);
	}

	public final void showDormantDialog(final String sso, final long userId, final boolean autoLogin) {
		// The first parameter is stored as LoginRetryAction.userId. Confirming repeats the profile
		// fetch and then takes the password path through authPassword instead of login.
		dormantDialog = new DormantDialog(this, new DormantDialog.DormantListener() {
			@Override
			public void onConfirm() {
				// The blocking dialog is shown again because requestLogin closed it before opening
				// the dormant dialog.
				showBlockingDialogInternal(true, true, cancelListener, AuthActivity.this);
				loginWith(new LoginRetryAction(sso, userId, autoLogin));
			}
		});
		// Cancelling the dormant dialog finishes the activity, so backing out leaves the login
		// screen altogether.
		dormantDialog.setCancelable(true);
		dormantDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				AuthActivity.this.finish();
			}
		});
		dormantDialog.show();
	}

	/**
	 * Clearing the field makes later calls no-ops.
	 */
	public static void dismissDormantDialog(AuthActivity activity) {
		if (activity.dormantDialog != null) {
			activity.dormantDialog.dismiss();
			activity.dormantDialog = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The parked action is cleared before it is replayed, so it runs at most once per parking.
		if (isInForeground()) {
			final LoginCallback action = pendingAction;
			if (action != null) {
				pendingAction = null;
				showBlockingDialogInternal(true, true, cancelListener, this);
				loginWith(action);
			}
		}
	}

	/**
	 * Tasks are cancelled and the dormant dialog dismissed before super.onDestroy, so their
	 * callbacks do not open dialogs for a destroyed activity.
	 */
	@Override public void onDestroy() {

		if (sessionTask != null) {
			sessionTask.cancel(true);
		}

		if (loginTask != null) {
			loginTask.cancel(true);
		}

		if (dormancyTask != null) {
			dormancyTask.cancel(true);
		}

		pendingAction = null;

		if (dormantDialog != null) {
			dormantDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The collaborators must be assigned before anything below uses them.
		AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
		folderEvents = component.httpClientProvider.get();
		userDataStore = component.stateProvider.get();
		authService = PushApiProvider.providePushApi(component.storageModule);
		ssoClient = ClientProviderFactory.provideClient(component.networkModule);

		setContentView(R.layout.activity_auth);

		PageSkippingPagerAdapter tutorialAdapter = new TutorialPagerAdapter(getSupportFragmentManager());

		ViewPager viewPager = (CViewPager) findViewById(R.id.vp_activity_tutorial);
		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(tutorialAdapter);

		final LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.ll_activity_tutorial_indicator_container);
		final int indicatorSize = getResources().getDimensionPixelSize(R.dimen.tutorial_indicator_size);
		final int indicatorGap = getResources().getDimensionPixelSize(R.dimen.tutorial_indicator_gap);
		// Dots are square, with the gap added as a left margin on every dot but the first; with a
		// size of 8px and a gap of 4px, five dots span 5×8 + 4×4 = 56px.
		mImgTutorialSelectors = new View[TUTORIAL_PAGE_COUNT];
		for (int i = 0; i < TUTORIAL_PAGE_COUNT; i++) {
			View v = new View(this);
			v.setBackgroundResource(R.drawable.tutorial_indicator_selector);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
			if (i > 0) {
				lp.leftMargin = indicatorGap;
			}
			indicatorLayout.addView(v, lp);
			mImgTutorialSelectors[i] = v;
		}

		// Marks page 0 before any page change has been reported.
		selectIndicator(0);

		startButton = (TextView) findViewById(R.id.tv_auth_start);
		startButton.setOnClickListener(this);

		// When offline, the dialog's callback finishes the activity, but the rest of onCreate
		// still runs.
		if (NetworkStatusManager.instance.isDisconnected()) {
			ProgressCallback onCheckNetworkListener = new ProgressCallback() {
				@Override public void onProgress(int progress) {
					AuthActivity.this.finish();
				}
			};

			TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
			CancelableDialog dlg = CloudDialog.showTextMessage(this, null, getString(R.string.common_check_network_desc), onCheckNetworkListener);
			taskGroup.addTask(dlg);
			dlg.showDialog();
		}

		MediaSyncWorker.enqueueTrigger();

		// 53, 54 버전의 WebView 가 설치되어 있으면 업데이트 안내 팝업을 띄운다.
		boolean supportWebView = false;
		try {
			PackageInfo webViewInfo = getPackageManager().getPackageInfo("com.google.android.webview", PackageManager.GET_META_DATA);
			// A missing WebView package throws NameNotFoundException, which leaves the flag false.
			if (webViewInfo != null && webViewInfo.versionName != null) {
				supportWebView = webViewInfo.versionName.startsWith("53.") || webViewInfo.versionName.startsWith("54.");
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			supportWebView = false;
		}
		// When the popup already exists, the else branch forces the flag to false, so the
		// permission dialog may then be shown instead.
		if (supportWebView == true && webviewUpdatePopup == null) {

			View contentView = LayoutInflater.from(this).inflate(R.layout.view_webview_update_popup, null);
			contentView.findViewById(R.id.tv_view_update_webview_do).setOnClickListener(new DismissAndCheckClickListener(this));
			contentView.findViewById(R.id.tv_view_update_webview_postpone).setOnClickListener(new DismissClickListener(this));

			CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(this);
			builder.setBodyMode(101);
			if (builder.mode == 101) {
				builder.bodyLayout.addView(contentView);
			}
			builder.dismissListener = new AuthPermissionCallback(this);
			builder.hideBottomButtons();

			webviewUpdatePopup = builder.build();
			TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
			taskGroup.addTask(webviewUpdatePopup);
			webviewUpdatePopup.showDialog();
		}
		else {
			supportWebView = false;
		}

		if (supportWebView == false) {
			// 앱권한 팝업과 WebView 팝업이 겹치지 않도록 WebView 팝업이 없을 때만 띄운다.
			if (((CloudPreferenceManager) folderEvents).isAppPermissionSettingDialogShown() == false) {
				showPermissionSettingDialog();
			}
		}

		TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
		HomeReceiverHolder holder = new HomeReceiverHolder(this);
		taskGroup.addTask(holder);
		holder.registerReceiver();
	}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int currentPosition) {
		selectIndicator(currentPosition);
	}

	/**
	 * Selects exactly the dot at currentPosition; a position outside 0 to 4 deselects all of them.
	 */
	public final void selectIndicator(int currentPosition) {
		for (int i = 0; i < mImgTutorialSelectors.length; i++) {
			mImgTutorialSelectors[i].setSelected(i == currentPosition);
		}
	}

	@Override public void onPageScrollStateChanged(int state) {

	}

	public static class TutorialPagerAdapter extends PageSkippingPagerAdapter {

		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Positions 0 to 4 map to tutorial_01 through tutorial_05 in order.
		 */
		@Override
		public Fragment createFragment(int position) {
			switch (position) {
				case 0:
					return TutorialFragment.newInstance(R.drawable.tutorial_01);
				case 1:
					return TutorialFragment.newInstance(R.drawable.tutorial_02);
				case 2:
					return TutorialFragment.newInstance(R.drawable.tutorial_03);
				case 3:
					return TutorialFragment.newInstance(R.drawable.tutorial_04);
				case 4:
					return TutorialFragment.newInstance(R.drawable.tutorial_05);
			}

			return null;
		}

		@Override
		public int getCount() {
			return TUTORIAL_PAGE_COUNT;
		}
	}

	/**
	 * The drawable id travels in the fragment arguments, so a fragment rebuilt through the
	 * required no-argument constructor still shows its image.
	 */
	public static class TutorialFragment extends Fragment {

		private static final java.lang.String ARG_LOGO_DRAWABLE_ID = "ARG_LOGO_DRAWABLE_ID";

		public static TutorialFragment newInstance(int logoDrawableId) {
			TutorialFragment fragment = new TutorialFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_LOGO_DRAWABLE_ID, logoDrawableId);
			fragment.setArguments(args);
			return fragment;
		}

		public TutorialFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState) {
			return inflater.inflate(R.layout.view_fragment_tutorial_base, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			Bundle bundle = getArguments();
			if (bundle != null) {
				int drawableId = bundle.getInt(ARG_LOGO_DRAWABLE_ID, 0);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_tutorial_logo);
				iv.setImageResource(drawableId);
			}
		}
	}

	public static TextView getStartButton(AuthActivity activity) {
		return activity.startButton;
	}

	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, an existing instance in the task has the activities above it
	 * cleared instead of a second copy being stacked.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, AuthActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		activity.startActivity(intent);
	}

	/**
	 * Fullscreen dialog with a tinted status bar; its single button reports to the listener
	 * through a debounced click, so a rapid double tap triggers one confirm.
	 */
	public static class DormantDialog extends Dialog {

		public interface DormantListener {
			void onConfirm();
		}

		public DormantDialog(Context context, final DormantListener listener) {

			super(context, R.style.PromotionPopupFullscreenStyle);
			Utilities.setStatusBarColor(getWindow(),
					ContextCompat.getColor(context, R.color.gray_7_opacity_15_non_alpha));
			setContentView(R.layout.view_dormant);

			findViewById(R.id.tid_button).setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					listener.onConfirm();
				}
			});
		}
	}

	/**
	 * Receives the profile name and the parameter map built from the profile fetch in loginWith.
	 */
	public interface LoginCallback {
		void onLoginResult(String sso, HashMap<String, String> params);
	}
}
