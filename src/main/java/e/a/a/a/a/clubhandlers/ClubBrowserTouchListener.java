/*
 * Hides the main club screen's app bar when a touch on the thumbnail browser ends while that
 * browser is in selector mode; touches in other modes leave the app bar as it is.
 */
package e.a.a.a.a.clubhandlers;

import android.view.MotionEvent;

import com.skt.prod.cloud.activities.club.ClubMainActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import app.media.cache.TorvoTroMode;
import app.torvotro.listener.TouchListener;

/**
 * 선택모드에서 터치가 끝나면 App bar를 숨기는 리스너.
 */
public class ClubBrowserTouchListener implements TouchListener {

	public final ClubMainActivity activity;
	
	public ClubBrowserTouchListener(ClubMainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onTouch(TorvoTroView.TouchMode touchMode, MotionEvent motionEvent) {
		// The action is compared as returned, not masked, and only ACTION_UP leads to any change.
		int action = motionEvent.getAction();
		if(action == MotionEvent.ACTION_DOWN){
		}else if (action == MotionEvent.ACTION_UP){
			if(this.activity.torvoTro.getBrowserMode() == TorvoTroMode.SELECTOR){
				this.activity.hideAppBar();
			}
		}
	}

}
