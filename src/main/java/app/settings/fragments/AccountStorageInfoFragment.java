/*
 * Account settings screen whose four rows lead to profile info, password change, logout and
 * account deletion. Every tap goes through the debounced clickListener. Password change runs
 * PasswordChangeTask, which loads the profile in the background and then starts the SSO
 * changePassword flow. If the fragment is not resumed at that point, needsReload defers the task
 * to onResume. Logout shows one of two confirmation dialogs, and their listener classes call back
 * into requestLogout and so runLogout. Deletion first loads the joined club, and a leader of a
 * club with other members is sent through leader delegation and onActivityResult before the
 * deletion page opens.
 */
package app.settings.fragments;

import app.common.CollectionUtil;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.setting.ViewMemberActivity;
import com.skt.prod.cloud.activities.setting.model.SettingPageInfo;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubJoinedClubData;
import com.skt.prod.lib.stat.StatManager;

import app.api.PushApiProvider;
import app.api.request.OperationResult;
import app.auth.AuthManager;
import app.auth.ClientProviderFactory;
import app.auth.CloudAuthManager;
import app.base.activity.BaseActivity;
import app.base.activity.Titled;
import app.club.ClubMediaManager;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.di.activities.AppComponent;
import app.network.NetworkStatusManager;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.net.task.ApiResult;
import app.settings.base.BaseSettingFragment;
import e.a.a.b.a.support.ExecutableTask;
import e.a.a.b.a.support.DebouncedClickListener;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util.ResultTask;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import sso.auth.SsoAuthApi;
import sso.auth.SsoAuthenticator;

import java.util.HashMap;

/**
 * Account settings page for account info, password change, logout and account deletion. Its
 * collaborators are pulled from AppComponent in onCreate.
 */
public class AccountStorageInfoFragment extends BaseSettingFragment implements Titled {
	
	/**
	 * Cast to CloudAuthManager wherever it is used. It supplies the account id, the remember-login
	 * flag and the logout call.
	 */
	public AuthManager accountInfo;
	public ApiClient passwordRepository;
	public ClubService leaveRepository;
	public SsoAuthApi ssoLoginHandler;
    
	/**
	 * Holds the most recently started password task so that onDestroyView can cancel it. Each tap
	 * or deferred reload replaces it with a new instance.
	 */
	public ExecutableTask<Void, Void, ApiClient.AccountInfoResult> passwordTask;
    
	/**
	 * Set when a password task succeeds while the fragment is not resumed. onResume clears it and
	 * runs a fresh task, which fetches the profile again.
	 */
	public boolean needsReload = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// onCreateView reads accountInfo, so these fields must be set here first.
		AppComponent c = (AppComponent) CloudApplication.getInstance().getPreferences();
		// These four collaborators are assigned only here, so anything that reads them must run
		// after onCreate.
		accountInfo = c.stateProvider.get();
		passwordRepository = PushApiProvider.providePushApi(c.storageModule);
		ssoLoginHandler = ClientProviderFactory.provideClient(c.networkModule);
		leaveRepository = CollectionUtil.provideClubService(c.storageModule);
	}
	
	@Override
	public String getStatName() {
		return "setting.profile.main";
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
		View view = inflater.inflate(R.layout.fragment_account_storage_info, container, false);
        
		SettingItemView siv = (SettingItemView) view.findViewById(R.id.siv_fragment_account_storage_info_user_info_management);
		// The account id is shown as the user-info row's description, which is why accountInfo
		// must be set before the view is inflated.
		siv.setDescription(((CloudAuthManager) accountInfo).getAccountId());
		siv.setOnClickListener(clickListener);
        
		view.findViewById(R.id.siv_fragment_account_storage_info_change_password).setOnClickListener(clickListener);
		view.findViewById(R.id.siv_fragment_account_storage_info_logout).setOnClickListener(clickListener);
        
		// 회원탈퇴
		view.findViewById(R.id.tv_fragment_app_info_user_agreement_menu_delete_account).setOnClickListener(clickListener);
        
		return view;
	}
    
	@Override
	public void onDestroyView() {
		// Cancels a password task that is still running so its result is not handled after the
		// view is gone. This field covers only the password task, not the logout or withdrawal
		// tasks.
		if (passwordTask != null) {
			passwordTask.cancel(true);
		}
        
		super.onDestroyView();
	}
    
	@Override
	public void onResume() {
		super.onResume();
        
		// All three conditions must hold. A host that is not a BaseActivity never reruns a
		// deferred task, and needsReload stays true until the host is a foreground BaseActivity.
		if ((getActivity() instanceof BaseActivity) &&
            ((BaseActivity) getActivity()).isInForeground() &&
            needsReload) {
			needsReload = false;
			passwordTask = new PasswordChangeTask();
			passwordTask.executeDefault();
		}
	}
    
	@Override
	public String getTitle() {
		return getString(R.string.setting_info_account);
	}
    
	/**
	 * Looks up the message for errorCode through CollectionUtil and shows it in a plain text
	 * dialog. The dialog is added to this fragment's TaskRegistry group before it is shown.
	 */
	public final void showErrorDialog(int errorCode) {
		TaskRegistry.TaskGroup g = TaskRegistry.getOrCreateGroup(this);
        
		CloudDialog dialog = CloudDialog.showTextMessage(getActivity(), null, CollectionUtil.getErrorMessage(errorCode, (String) null), null);
		g.addTask(dialog);
		dialog.show();
	}
    
	public final void showSsoErrorDialog(int errorCode) {
		String message;
        
		NetworkStatusManager status = NetworkStatusManager.Holder.INSTANCE;
		// When isSupported() is true, the message for code 99 replaces the SSO code. Otherwise the
		// SSO code is formatted into the default SDK error string, for example "…, 42" for code
		// 42.
		if (status.isSupported()) {
			message = CollectionUtil.getErrorMessage(99, (String) null);
		} else {
			message = getString(R.string.error_sso_sdk_default, errorCode);
		}
        
		TaskRegistry.TaskGroup g = TaskRegistry.getOrCreateGroup(this);
        
		CloudDialog dialog = CloudDialog.showTextMessage(getActivity(), null, message, null);
		g.addTask(dialog);
		dialog.show();
	}
    
	/**
	 * Fetches the profile in the background, then hands it to the SSO changePassword flow with a
	 * PasswordChangeCallback.
	 */
	public class PasswordChangeTask extends ExecutableTask<Void, Void, ApiClient.AccountInfoResult> {
		@Override
		public ApiClient.AccountInfoResult doInBackground(Void... params) {
			ApiClientImpl repository = (ApiClientImpl) passwordRepository;
			return repository.getProfile();
		}
        
		@Override
		public void onPostExecute(ApiClient.AccountInfoResult result) {
			super.onPostExecute(result);
            
			unregisterFromActivity();
            
			// A result code of 0 is success. Any other code shows the mapped error dialog, whether
			// or not the fragment is resumed.
			if (result.result.code == 0) {
				// The SSO flow starts only while resumed. Otherwise needsReload makes onResume
				// run the whole task again.
				if (resumed) {
					// The SSO request parameters are built from the fetched profile result. The
					// callback also receives this task and the fragment.
					HashMap<String, String> params = CollectionUtil.buildParams(result, "http://www.sample.com");
					String id = ((CloudAuthManager) accountInfo).getAccountId();
                    
					((SsoAuthenticator) ssoLoginHandler).changePassword(getActivity(), params, id, new PasswordChangeCallback(this, AccountStorageInfoFragment.this));
 				} else {
					needsReload = true;
				}
			} else {
				showErrorDialogFor(AccountStorageInfoFragment.this, result.result.code);
			}
		}
        
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Cancelling the blocking dialog cancels this task, so the user can abandon the
			// profile fetch.
			showBlockingDialog(true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					PasswordChangeTask.this.cancel(true);
				}
			});
		}
	}
    
	/**
	 * Runs the logout in the background through checkAndRefresh and then restarts the home
	 * activity. ssoLogout and showProgress are passed through unchanged, and the third argument is
	 * always false.
	 */
	public final void runLogout(final boolean ssoLogout, final boolean showProgress) {
		ExecutableTask<Void, Void, OperationResult> log = new ExecutableTask<Void, Void, OperationResult>() {
			@Override
			public OperationResult doInBackground(Void... params) {
				return ((CloudAuthManager) accountInfo).checkAndRefresh(ssoLogout, showProgress, false);
			}
            
			@Override
			public void onPostExecute(OperationResult result) {
				super.onPostExecute(result);
                
				unregisterFromActivity();
                
				ApiResult r = result.result;
                
				// On success, the home activity gets RESET when this fragment is resumed and
				// FINISH when it is not. Any failure only shows a toast with the code and message.
				if (r.code == 0) {
					if (resumed) {
						HomeGMActivity.startWithIntent(HomeGMActivity.MainIntent.RESET);
					} else {
						HomeGMActivity.startWithIntent(HomeGMActivity.MainIntent.FINISH);
					}
				} else {
					CloudToast.showErrorCode(r.code, r.message);
				}
			}
            
			@Override
			public void onPreExecute() {
				super.onPreExecute();
                
				isHandledByActivity();
			}
		};
        
		log.executeDefault();
	}
    
	/**
	 * Dispatches on the tapped view id and logs a tap event under this page's stat name before
	 * acting. The info and password rows show error toast 99 instead of acting when isSupported()
	 * is true.
	 */
	public DebouncedClickListener clickListener = new DebouncedClickListener() {
        
		@Override
		public void onDebouncedClick(View v) {
			StatManager stat = (StatManager) CloudApplication.getInstance().getNetworkService();
            
			switch (v.getId()) {
				case R.id.siv_fragment_account_storage_info_user_info_management: {
					stat.logEvent(getStatName(), "tidinfo", "tap");
					if (NetworkStatusManager.Holder.INSTANCE.isSupported()) {
						CloudToast.showErrorCode(99, null);
					} else {
                        ViewMemberActivity.start(getActivity());
                    }
				} break;
                
				case R.id.siv_fragment_account_storage_info_change_password: {
					stat.logEvent(getStatName(), "changepw", "tap");
					if (NetworkStatusManager.Holder.INSTANCE.isSupported()) {
						CloudToast.showErrorCode(99, null);
					} else {
						passwordTask = new PasswordChangeTask();
						passwordTask.executeDefault();
					}
				} break;
                
				case R.id.siv_fragment_account_storage_info_logout: {
					stat.logEvent(getStatName(), "logout", "tap");
                    
					// With remember-login on, a simple yes/no dialog appears, and Yes logs out
					// with SSO logout and progress both on. Without it, a custom dialog with a
					// checkbox lets the user choose whether to log out of SSO as well.
					if (((CloudAuthManager)accountInfo).isRememberLogin()) {
						TaskRegistry.TaskGroup g = TaskRegistry.getOrCreateGroup(AccountStorageInfoFragment.this);
						CloudDialog dialog = CloudDialog.showTwoChoiceDialog(getContext(), null,
                                                                        getString(R.string.setting_logout_question),
                                                                        getString(R.string.common_yes),
                                                                        getString(R.string.common_no),
                                                                        new LogoutConfirmListener(AccountStorageInfoFragment.this),
                                                                        null);
						g.addTask(dialog);
						dialog.show();
					} else {
						LayoutInflater inflater = LayoutInflater.from(getContext());
						View ssoLayout = inflater.inflate(R.layout.view_dialog_logout_sso, null);
						CheckBox checkLogout = (CheckBox)ssoLayout.findViewById(R.id.checkbox_delete_auto_login_plus);

						CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(getContext());
						// 101 is the body mode that takes a custom view
						builder.setBodyMode(101);
						if (builder.mode == 101) {
							builder.bodyLayout.addView(ssoLayout);
						}
						builder.cancelable = true;
						builder.setPositiveButtonRes(R.string.common_yes, null);
						builder.setNegativeButton(R.string.common_no, null);
						// The Yes/No buttons have no listener of their own. LogoutCheckListener
						// receives the dialog's close state and reads the checkbox at that moment.
						builder.dismissListener =
								new LogoutCheckListener(AccountStorageInfoFragment.this,
								                        checkLogout);
						builder.setTitleRes(R.string.setting_logout_fennedex_question_and);

						CloudDialog dialog = builder.build();

						TaskRegistry.TaskGroup g = TaskRegistry.getOrCreateGroup(AccountStorageInfoFragment.this);
						g.addTask(dialog);
						dialog.show();
					}
				} break;
                
				case R.id.tv_fragment_app_info_user_agreement_menu_delete_account: {
					stat.logEvent(getStatName(), "withdrawal", "tap");
                    
					TaskRegistry.TaskGroup g = TaskRegistry.getOrCreateGroup(AccountStorageInfoFragment.this);
					// Loads the joined club before account deletion, so that a leader can hand
					// over the club first.
					final CancelableTask<Void, Void, ClubService.JoinedClubResult> task = new ResultTask<ClubService.JoinedClubResult>() {
                        
						@Override
						public void onStatus(ApiResult status) {
							// A status result opens the deletion page directly and skips the
							// leader check.
							openDestroyUserPage();
						}
                        
						@Override
						public void onSuccess(ClubService.JoinedClubResult result) {
							// The stored club id is always refreshed, and it becomes -1L when
							// there is no joined club.
							if (result.getJoinedClub() != null) {
								ClubMediaManager.Holder.INSTANCE.updateClubId(result.getJoinedClub().clubId);
							} else {
								ClubMediaManager.Holder.INSTANCE.updateClubId(-1L);
							}
							ClubJoinedClubData joinedClub = result.getJoinedClub();
                        
							// Only a leader whose club has more than one member is asked to
							// delegate. For example, a leader with 3 members gets the dialog,
							// while a sole leader (count 1) or a plain member goes straight to the
							// deletion page.
							if (joinedClub != null && joinedClub.leader && joinedClub.totalMemberCount > 1) {
								TaskRegistry.TaskGroup g = TaskRegistry.getOrCreateGroup(AccountStorageInfoFragment.this);
                        
								CancelableDialog dialog = CloudDialog.showTwoChoiceResDialog(getContext(),
						                                                           R.string.user_leave_question,
						                                                           R.string.club_leader_delegate_other_leave_desc, R.string.common_yes,
				                                                                   R.string.common_no,
				                                                                   new ClubLeaderDelegateListener(AccountStorageInfoFragment.this, joinedClub), 
				                                                                   null);
								g.addTask(dialog);
								dialog.showDialog();
							} else {
								openDestroyUserPage();
							}
						}
                        
						@Override
						public ClubService.JoinedClubResult doInBackground(Void... params) {
							return ((ClubServiceImpl) leaveRepository).getJoinedClub();
						}
                        
						@Override
						public void onPostExecute(ClubService.JoinedClubResult joinedClubResult) {
							// The task is unregistered from the activity before the superclass
							// dispatches the result to onStatus or onSuccess.
							unregisterFromActivity();
							super.onPostExecute(joinedClubResult);
						}
                        
						@Override
						public void onPreExecute() {
							super.onPreExecute();
							showBlockingDialog(true, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									cancel(true);
								}
							});
						}
					};
					task.stopAndReturn();
					g.addTask(task);
				} break;
                
				default: break;
			}
		}
	};
    
	/**
	 * Opens the DESTROY_USER settings page. It is reached from the withdrawal task, from
	 * onActivityResult and from the static helper below.
	 */
	public final void openDestroyUserPage() {
		SettingPageInfo info;
		info = new SettingPageInfo(SettingPageInfo.PageType.DESTROY_USER, R.string.leave_fennedex, null);
		CollectionUtil.openSettingPage(AccountStorageInfoFragment.this, info);
	}
    
	/**
	 * Package-private entry that the logout dialog listeners use to start runLogout.
	 */
	void requestLogout(boolean withSso, boolean showProgress) {
		runLogout(withSso, showProgress);
	}
    
	/**
	 * The static helpers let the listener and callback classes reach the instance dialogs and
	 * pages through a fragment reference.
	 */
	public static void showErrorDialogFor(AccountStorageInfoFragment fragment, int errorCode) {
		fragment.showErrorDialog(errorCode);
	}
    
	public static void showSsoErrorDialogFor(AccountStorageInfoFragment fragment, int errorCode) {
		fragment.showSsoErrorDialog(errorCode);
	}
    
	public static void openDestroyUserPage(AccountStorageInfoFragment fragment) {
		fragment.openDestroyUserPage();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one ClubLeaderDelegateListener uses to start the delegation
		// screen. Only result code 1 continues to the deletion page, and any other result leaves
		// the user on this screen.
		if (requestCode == 1) {
			if (resultCode == 1) {
				SettingPageInfo info;
				info = new SettingPageInfo(SettingPageInfo.PageType.DESTROY_USER, R.string.leave_fennedex, null);
				CollectionUtil.openSettingPage(AccountStorageInfoFragment.this, info);
			}
		}
	}
}
