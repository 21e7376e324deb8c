/*
 * Logs an invite tap under the club screen's name, then opens the member management screen for the
 * current club's id.
 */
package e.a.a.a.a.clubhandlers;

import android.view.View;

import com.skt.prod.cloud.activities.club.ClubMainActivity;
import com.skt.prod.cloud.activities.club.ClubMemberManageActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

/**
 * 클럽 친구초대 버튼을 클릭한 경우 리스너.
 */
public class ClubInviteClickListener implements View.OnClickListener{

	public final ClubMainActivity activity;
	
	public ClubInviteClickListener(ClubMainActivity activity){
		this.activity = activity;
	}
	
	/**
	 * clubData must already be loaded when this runs, since its clubId is read without a null
	 * check.
	 */
	@Override
	public void onClick(View view) {
		// Log 수집
		((StatManager) CloudApplication.getInstance().getNetworkService()).log(this.activity.getScreenName(), "invite", "tap");
		// 클럽 멤버 관리 화면으로 이동.
		ClubMemberManageActivity.start(this.activity, 5, this.activity.clubData.clubId);
	}

}
