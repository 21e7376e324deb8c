/*
 * Handles the SSO member-lookup result for ViewMemberActivity's load task. An error of 0 starts a
 * background task that empties the stored access token, requests a new one and stores the result
 * behind a cancelable blocking dialog, then finishes the activity. A nonzero error resets
 * authentication, shows an SSO error dialog, or just finishes the activity, depending on how
 * CollectionUtil classifies the code.
 */
package app.settings.presenter;

import android.content.DialogInterface;
import android.util.Log;

import com.skt.prod.cloud.activities.setting.ViewMemberActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.auth.CloudAuthManager;
import app.common.CollectionUtil;
import app.util2.Logger;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import sso.auth.SsoAuthApi;

import java.util.Map;

/**
 * <pre>
 * app.settings.presenter
 * ViewMemberResponseHandler.java
 * </pre>
 *
 * Description : 회원 정보 조회 요청의 결과를 처리한다.
 */
public class ViewMemberResponseHandler implements SsoAuthApi.SsoResultCallback {
	public final ViewMemberActivity.LoadMemberTask holder;

	public ViewMemberResponseHandler(ViewMemberActivity.LoadMemberTask holder) {
		this.holder = holder;
	}

	/**
	 * SSO에서 호출되는 Callback.
	 *
	 * @param responseResult 요청 결과 ("error" 에 오류 코드가 담긴다)
	 */
	@Override
	public void onResult(final Map<String, String> responseResult) {
		// Results that arrive after the activity is finishing or destroyed are dropped, since
		// every branch works on it.
		if (this.holder.activity.isFinishingOrDestroyed()) return;

		// Integer.parseInt throws NumberFormatException when "error" is missing or not a number.
		int error = Integer.parseInt(responseResult.get("error"));		
		if (error == 0) {
			TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this.holder.activity);
			CancelableTask<Void, Void, Void> task = new CancelableTask<Void, Void, Void>() {
				@Override
				public Void doInBackground(Void... params) {
					CloudAuthManager.AuthResult result = null;
					CloudAuthManager manager = (CloudAuthManager)holder.activity.memberApi;
					
					manager.beginRequest();
					((CloudPreferenceManager)manager.preferences).setAccessToken("", null);
					try {
						result = manager.requestAccessToken();
						if (result.status.code != 0) {
							if (Logger.isLoggable(Log.INFO)) {
								Logger.info("CloudAuthManager", "Access Token update failed. result : " + result.status);
							}
							if (result.extras != null) {
								manager.resetFromAuthInvalid(result.extras);
							}
						}
					} finally {
						// storeResult sits in finally, so it runs even when requestAccessToken
						// throws, with result still null.
						manager.storeResult(result);
					}
					if (result.status.code == 0) {
						return null;
					}
					else {
						return null;
					}
				}

				@Override
				public void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					ViewMemberResponseHandler.this.holder.activity.dismissBlocking(this);
					ViewMemberResponseHandler.this.holder.activity.finish();
				}

				@Override
				public void onPreExecute() {
					super.onPreExecute();
					ViewMemberResponseHandler.this.holder.activity.showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the blocking dialog cancels the task and closes the
							// activity without waiting for the token request.
							cancel(true);
							ViewMemberResponseHandler.this.holder.activity.finish();
						}
					}, this);
				}
			};
			task.stopAndReturn();
			group.addTask(task);
		}
		else {
			// Recoverable codes reset authentication with an error bundle tagged "viewMember".
			// Other codes show an SSO error dialog if CollectionUtil counts them as SSO errors,
			// and otherwise close the screen.
			if (CollectionUtil.isRecoverableError(error)) {
				CloudAuthManager manager = (CloudAuthManager)this.holder.activity.memberApi;
				manager.resetFromAuthInvalid(manager.createSsoErrorBundle("viewMember", error));
			}
			else {
				if (CollectionUtil.isSsoError(error)) {
					this.holder.activity.showSsoErrorDialog(error);
				}
				else {
					this.holder.activity.finish();
				}
			}
		}
	}
}
