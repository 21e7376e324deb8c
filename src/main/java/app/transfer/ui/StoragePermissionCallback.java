/*
 * Receives the result of the storage permission request made by the pause/start listener. A grant
 * resumes the fragment's paused transfers through the same button, and a denial only shows a short
 * toast, leaving the transfers paused.
 */
package app.transfer.ui;

import android.widget.Toast;

import com.skt.prod.cloud.R;

import app.base.activity.BaseActivity;
import app.toast.CloudToast;

public class StoragePermissionCallback implements BaseActivity.PermissionCallback {
    private final PauseButtonClickListener listener;

    public StoragePermissionCallback(PauseButtonClickListener pauseButtonClickListener) {
        this.listener = pauseButtonClickListener;
    }

    @Override
    public void onGranted() {
        this.listener.fragment.toggleTransfers(this.listener.view);
    }

    @Override
    public void onDenied() {
        CloudToast.showResource(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, Toast.LENGTH_SHORT);
    }
}
