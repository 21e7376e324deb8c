/*
 * On callback, opens the home screen aimed at its club section and then finishes the current
 * activity; the result value is not read.
 */
package e.a.a.a.a.clubhandlers;

import com.skt.prod.cloud.activities.main.HomeGMActivity;

import app.base.activity.BaseActivity;
import app.util3.ProgressCallback;

/**
 * 콜백 시 클럽 홈 화면으로 이동하고 액티비티를 종료하는 리스너.
 */
public final class ClubHomeRedirectListener implements ProgressCallback {

	public final BaseActivity activity;
	
	public ClubHomeRedirectListener(BaseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onProgress(int result) {
		this.activity.startActivity(HomeGMActivity.createTargetIntent(this.activity, HomeGMActivity.TargetActivity.CLUB, null));
		this.activity.finish();
	}
}
