package app.browse.main;

import android.view.View;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.picker.AudioFilePickerActivity;

import app.base.activity.BaseActivity;
import app.network.NetworkStatusManager;
import app.permission2.PermissionManager;
import app.toast.CloudToast;

public class PlusAudioClickListener implements View.OnClickListener {

    public final FileListFragment fragment;

    public PlusAudioClickListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.logAction("plusbt.audio", "tap");
        if (NetworkStatusManager.Holder.INSTANCE.isSupported()) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT);
            return;
        }
        if (!PermissionManager.hasPermissions(PermissionManager.storagePermissions)) {
            // If the activity is absent or not a BaseActivity, no request is made and the tap ends
            // here with nothing shown.
            if (fragment.getActivity() != null && fragment.getActivity() instanceof BaseActivity) {
                ((BaseActivity) fragment.getActivity()).requestAppPermissions(PermissionManager.storagePermissions, new BaseActivity.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Same launch as the one at the end of onClick; a change to its arguments
                        // must be made in both places.
                        AudioFilePickerActivity.startPicker(fragment, FileListFragment.getFolderPath(fragment), 1002);
                    }

                    @Override
                    public void onDenied() {
                        CloudToast.showResource(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, Toast.LENGTH_SHORT);
                    }
                });
            }
            // Returning here means the picker opens only through onGranted, once the user has
            // granted the permissions.
            return;
        }
        AudioFilePickerActivity.startPicker(fragment, FileListFragment.getFolderPath(fragment), 1002);
    }
}
