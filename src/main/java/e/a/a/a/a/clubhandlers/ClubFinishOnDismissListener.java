/*
 * Finishes the given activity whenever its progress callback fires; the int passed in is not read,
 * so every result value closes the screen.
 */
package e.a.a.a.a.clubhandlers;

import app.base.activity.BaseActivity;
import app.util3.ProgressCallback;

/**
 * 콜백 시 액티비티를 종료하는 리스너.
 */
public final class ClubFinishOnDismissListener implements ProgressCallback {

	public final BaseActivity activity;
	
	public ClubFinishOnDismissListener(BaseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onProgress(int result) {
		this.activity.finish();
	}
}
