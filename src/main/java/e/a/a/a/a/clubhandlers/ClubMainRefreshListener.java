/*
 * Reloads the club's data when the user pulls down to refresh, passing false to loadClubData; this
 * listener does not stop the refresh indicator itself.
 */
package e.a.a.a.a.clubhandlers;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.skt.prod.cloud.activities.club.ClubMainActivity;

/**
 * 아래로 당겨서 새로고침을 사용하는 경우 리스너.
 */
public class ClubMainRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

	public final ClubMainActivity activity;
	
	public ClubMainRefreshListener(ClubMainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onRefresh() {
		this.activity.loadClubData(false);
	}

}
