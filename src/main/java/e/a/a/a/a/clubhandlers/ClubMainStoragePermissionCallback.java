/*
 * Handles the storage permission result for downloads on the club main screen: granting it
 * downloads the activity's selected media list, and denying it shows a toast.
 */
package e.a.a.a.a.clubhandlers;

import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubMainActivity;

import app.error.ValidationException;
import app.base.activity.BaseActivity;
import app.toast.CloudToast;

public class ClubMainStoragePermissionCallback implements BaseActivity.PermissionCallback {
    public final ClubMainActivity activity;

    public ClubMainStoragePermissionCallback(
            ClubMainActivity activity
    ) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        try {
            // A ValidationException from the download is caught and dropped, so the grant then
            // ends with no message.
            activity.downloadMedia(activity.selectedMediaList);
        } catch (ValidationException ignored) {
        }
    }

    @Override
    public void onDenied() {
        CloudToast.showResource(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, Toast.LENGTH_SHORT);
    }
}
