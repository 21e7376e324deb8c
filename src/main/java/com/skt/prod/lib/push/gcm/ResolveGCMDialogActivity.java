package com.skt.prod.lib.push.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Shows Google Play services' own repair dialog for the error code that GcmManager passes in
 * GOOGLE_PLAY_ERROR_CODE, and finishes once the dialog goes away.
 */
public class ResolveGCMDialogActivity extends Activity {

    public static final int REQUEST_RESOLVE = 9000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int errorCode = getIntent().getIntExtra("GOOGLE_PLAY_ERROR_CODE", 0);
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, REQUEST_RESOLVE);
        if (dialog == null) {
            finish();
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
