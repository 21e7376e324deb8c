/*
 * Handler for the stop choice of the stop-log-collection dialog. It unchecks and hides the
 * fragment's collector row, moves the remote log helper to state 4, and shows a short stop toast.
 * The which argument is not read.
 */
package app.autosave.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.skt.prod.cloud.R;

import app.toast.CloudToast;
import app.util.RemoteLogHelper;

public class LogCollectorStopListener implements DialogInterface.OnClickListener {

    public final MainSettingFragment fragment;
    public LogCollectorStopListener(MainSettingFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // RemoteLog cancel
        fragment.remoteLogCollectorItem.setSwitchChecked(false);
        fragment.remoteLogCollectorItem.setVisibility(View.GONE);
        RemoteLogHelper.getInstance().dispatchState(4);
        CloudToast.showResource(R.string.rlc_stop_toast, Toast.LENGTH_SHORT);

    }
}
