package app.settings.presenter;

import com.skt.prod.cloud.activities.setting.ViewMemberActivity;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import sso.auth.SsoAuthenticator;

import java.util.HashMap;

/**
 * <pre>
 * app.settings.presenter
 * ViewMemberLoadCallback.java
 * </pre>
 *
 * Description : 인증 확인 결과를 받아 회원 정보 조회를 요청한다.
 */
public class ViewMemberLoadCallback implements AuthManager.AuthResultListener {
	/**
	 * Holds the LoadMemberTask. The activity is reached through its activity field.
	 */
	public final ViewMemberActivity.LoadMemberTask activityRef;
	public final HashMap params;

	public ViewMemberLoadCallback(ViewMemberActivity.LoadMemberTask loadTask, HashMap params) {
		this.activityRef = loadTask;
		this.params = params;
	}

	/**
	 * 결과가 true 이면 회원 정보를 요청하고, 화면이 활성 상태가 아니면 나중에 불러오도록 표시한다.
	 *
	 * @param success 확인 결과
	 */
	@Override
	public void onCheckResult(boolean success) {
		// A false result does nothing.
		if (success) {
			// The request is sent only while the activity is resumed. Otherwise pendingLoad
			// records it for later. The handler gets the same LoadMemberTask.
			if (this.activityRef.activity.isResumedTracked()) {
				((SsoAuthenticator)this.activityRef.activity.memberManager).viewMember(this.activityRef.activity, this.params, ((CloudAuthManager)this.activityRef.activity.memberApi).getAccountId(), new ViewMemberResponseHandler(this.activityRef));
				return;
			}
			this.activityRef.activity.pendingLoad = true;
		}
	}
}
