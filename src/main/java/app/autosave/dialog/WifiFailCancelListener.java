/*
 * Cancel handler for the Wi-Fi failure dialog. It cancels the pending log collection, hides the
 * collector row and stops the fragment's Wi-Fi watch.
 */
package app.autosave.dialog;

import android.content.DialogInterface;

import app.util.RemoteLogHelper;

public class WifiFailCancelListener implements DialogInterface.OnClickListener {

    public final MainSettingFragment fragment;

    public WifiFailCancelListener(MainSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RemoteLogHelper.getInstance().cancelCollection();
        fragment.setLogCollectorVisible(false);
        fragment.setNetworkCallbackEnabled(false);
    }
}
