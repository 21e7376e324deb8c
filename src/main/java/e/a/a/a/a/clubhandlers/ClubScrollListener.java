/*
 * Dismisses the floating action button controller whenever the browser's area changes after its
 * first layout, unless bottom padding is applied.
 */
package e.a.a.a.a.clubhandlers;

import com.skt.prod.cloud.activities.club.ClubMainActivity;

import app.torvotro.listener.RectChangeListener;

/**
 * 영역이 바뀔 때 호출되는 리스너로, FAB를 숨긴다.
 */
public class ClubScrollListener implements RectChangeListener {

	public final ClubMainActivity activity;
	
	public ClubScrollListener(ClubMainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onRectChanged(int width, int height, int oldWidth, int oldHeight) {
		// An old height of 0 means the first measurement, so the first layout never dismisses the
		// button.
		if (oldHeight != 0) {
			if (!this.activity.isBottomPaddingApplied()) {
				this.activity.fabController.dismiss();
			}
		}
	}

}
