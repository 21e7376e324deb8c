/*
 * Requests the storage permissions and always finishes, whether they were granted, already held or
 * denied; a denial also shows a toast. If it is the root of its task, it does not request
 * anything: it starts HomeGMActivity with the M_STORAGE_PERMISSION target and finishes.
 */
package com.skt.prod.cloud.activities.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import app.permission2.PermissionManager;
import app.base.activity.BaseActivity;
import app.toast.CloudToast;

public class MStoragePermissionDialogActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MStoragePermissionDialogActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When it is the only activity in its task, it routes through HomeGMActivity with the
        // storage-permission target and finishes without asking.
        if (isTaskRoot()) {
            startActivity(HomeGMActivity.createTargetIntent(this, HomeGMActivity.TargetActivity.M_STORAGE_PERMISSION, null));
            finish();
            return;
        }

        // When every storage permission is already granted, the else branch finishes without
        // showing a request.
        if (!PermissionManager.allGranted(PermissionManager.storagePermissions)) {
            requestAppPermissions(PermissionManager.storagePermissions, new BaseActivity.PermissionCallback() {
                @Override
                public void onGranted() {
                    finish();
                }

                @Override
                public void onDenied() {
                    CloudToast.showResource(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, Toast.LENGTH_SHORT);
                    finish();
                }
            });
        } else {
            finish();
        }
    }
}
