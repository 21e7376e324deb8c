/*
 * Closes the club edit screen on click by finishing its activity, with no confirmation or saving
 * step.
 */
package e.a.a.a.a.clubhandlers;

import android.view.View;

import com.skt.prod.cloud.activities.club.ClubEditActivity;

/**
 * 클럽 수정 종료 클릭 리스너.
 */
public class ClubEditCloseClickListener implements View.OnClickListener {

	public final ClubEditActivity activity;
	
	public ClubEditCloseClickListener(ClubEditActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.finish();
	}

}
