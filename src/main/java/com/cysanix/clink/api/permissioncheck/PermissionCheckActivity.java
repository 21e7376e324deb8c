package com.cysanix.clink.api.permissioncheck;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cysanix.clink.api.ClinkUtils;
import com.cysanix.clink.libraries.utils.MLog;

/**
 * Window-less activity started by ClinkUtils.requestPermissionCheck: asks for the permissions in
 * the PERMISSIONS extra and reports to the RECEIVER extra whether all of them were granted
 * (boolean RESULT), then finishes.
 */
public class PermissionCheckActivity extends Activity {

    private static final int REQUEST_CODE = 1000;

    private ResultReceiver receiver;
    private boolean replied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = getIntent().getParcelableExtra(ClinkUtils.RECEIVER);
        String[] permissions = getIntent().getStringArrayExtra(ClinkUtils.PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            reply(true);
            return;
        }
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        MLog.d("++ onRequestPermissionsResult : " + granted);
        reply(granted);
    }

    @Override
    protected void onDestroy() {
        // A request that ends without an answer counts as denied, so the waiting caller is released;
        // a restart for a configuration change keeps waiting for the answer.
        if (isFinishing()) {
            reply(false);
        }
        super.onDestroy();
    }

    private void reply(boolean granted) {
        if (!replied) {
            replied = true;
            if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(ClinkUtils.RESULT, granted);
                receiver.send(0, bundle);
            }
        }
        if (!isFinishing()) {
            finish();
        }
    }
}
