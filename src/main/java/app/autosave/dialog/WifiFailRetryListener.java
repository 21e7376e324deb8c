/*
 * Retry handler for the Wi-Fi failure dialog. It moves the remote log helper to state 6, hides the
 * collector row and stops the fragment's Wi-Fi watch.
 */
package app.autosave.dialog;

import android.content.DialogInterface;

import app.util.RemoteLogHelper;

public class WifiFailRetryListener implements DialogInterface.OnClickListener {

    public final MainSettingFragment fragment;

    public WifiFailRetryListener(MainSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RemoteLogHelper.getInstance().dispatchState(6);
        fragment.setLogCollectorVisible(false);
        fragment.setNetworkCallbackEnabled(false);
    }
}
