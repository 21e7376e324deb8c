/*
 * Handles the result of a storage permission request made before sharing files. A denial shows a
 * toast, and a grant opens a FileShareDialog preloaded with the stored files.
 */
package app.club.upload;

import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.FileData;

import app.base.activity.BaseActivity;
import app.share.apps.FileShareDialog;
import app.toast.CloudToast;

import java.util.ArrayList;

public final class PermissionGrantCallback implements BaseActivity.PermissionCallback {
    public final BaseActivity activity;
    public final ArrayList<FileData> files;

    public PermissionGrantCallback(BaseActivity baseActivity, ArrayList<FileData> arrayList) {
        activity = baseActivity;
        files = arrayList;
    }

    public void onDenied() {
        CloudToast.showResource(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, Toast.LENGTH_SHORT);
    }

    public void onGranted() {
        FileShareDialog shareDialog = new FileShareDialog(activity);
        // The files go into the dialog's selection before show, so the dialog opens with them
        // already selected.
        shareDialog.selection.items.addAll(files);
        shareDialog.show();
    }
}
