package e.a.a.a.a.clubhandlers;

import com.skt.prod.cloud.activities.club.ClubMainActivity;

import app.torvotro.listener.PageChangeListener;

/**
 * 아이템 개수에 따라 빈화면 표시 여부를 갱신하는 리스너.
 */
public class ClubMainCountListener implements PageChangeListener {

	public final ClubMainActivity activity;
	
	public ClubMainCountListener(ClubMainActivity activity){
		this.activity = activity;
	}
	
	/**
	 * A count of zero or less marks the page empty. isEmpty must be set before updateEmptyState
	 * reads it.
	 */
	@Override
	public void onPageChanged(int current) {
		// 페이지의 아이템이 있는지 여부에 따라서,
		activity.isEmpty = (current <= 0);
		// 빈화면 표시 여부 결정
		ClubMainActivity.updateEmptyState(this.activity);
	}

}
