/*
 * Continues FileExecutorActivity's startup after the storage permission request: granting shows
 * the app chooser for the viewer list found earlier, and denying shows a toast and closes the
 * activity.
 */
package app.evtano;

import android.widget.Toast;

import com.skt.prod.cloud.R;

import java.util.List;

import app.base.activity.BaseActivity;
import app.toast.CloudToast;

public class StoragePermissionCallback implements BaseActivity.PermissionCallback {
    public final FileExecutorActivity activity;
    /**
     * Holds the ResolveInfo list from queryViewers.
     */
    public final List pendingItems;

    public StoragePermissionCallback(FileExecutorActivity activity, List pendingItems) {
        this.activity = activity;
        this.pendingItems = pendingItems;
    }

    @Override
    public void onGranted() {
        activity.showAppChooser(pendingItems);
    }

    @Override
    public void onDenied() {
        CloudToast.showResource(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, Toast.LENGTH_SHORT);
        activity.finish();
    }
}
