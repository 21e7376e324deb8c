/*
 * Keeps the main club screen in step with the thumbnail browser's mode: switching to browser mode
 * clears the bottom padding, and switching to selector mode starts the activity's select mode,
 * passing on the forced flag.
 */
package e.a.a.a.a.clubhandlers;

import com.skt.prod.cloud.activities.club.ClubMainActivity;

import app.media.cache.TorvoTroMode;
import app.torvotro.listener.ModeChangeListener;

/**
 * 썸네일 브라우저의 모드가 바뀐 경우 리스너.
 */
public class ClubModeChangeListener implements ModeChangeListener {

	public final ClubMainActivity activity;
	
	public ClubModeChangeListener(ClubMainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onModeChanged(TorvoTroMode mode, boolean forced) {
		// The padding checks keep each change from running again when the same mode is reported
		// twice.
		if (mode == TorvoTroMode.BROWSER && activity.isBottomPaddingApplied()) {
			activity.clearBottomPadding();
		} else if (mode == TorvoTroMode.SELECTOR && !activity.isBottomPaddingApplied()) {
			// 선택모드.
			activity.enterSelectMode(forced);
		}
	}

}
