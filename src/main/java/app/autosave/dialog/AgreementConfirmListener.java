/*
 * Handles confirmation of the log-collection terms dialog for MainSettingFragment. When the
 * network status check passes, it closes the fragment's agreement dialog and asks the remote log
 * helper to start with the chosen Wi-Fi and silent-alert flags. It then shows the collector row
 * with its switch checked.
 */
package app.autosave.dialog;

import android.widget.Toast;

import com.skt.prod.cloud.R;

import app.toast.CloudToast;
import app.rlc.terms.RlcTermsDialog;
import app.network.NetworkStatusManager;
import app.util.RemoteLogHelper;
import app.logcollect.LogCollector;

public class AgreementConfirmListener implements RlcTermsDialog.OnTermsActionListener {

    public final MainSettingFragment fragment;

    public AgreementConfirmListener(MainSettingFragment fragment) {
        this.fragment = fragment;
    }

    public void onConfirm(boolean useWifi, boolean silentAlert) {
        if (NetworkStatusManager.InstanceHolder.instance.isSupported()) {
            // No network access
            CloudToast.showResource(R.string.common_check_network_desc, Toast.LENGTH_SHORT);
        } else {
            // RemoteLog agreed
            fragment.agreementDialog.close();
            RemoteLogHelper.getInstance().requestStart(new LogCollector.ConfigFlags(useWifi, silentAlert));
            fragment.setLogCollectorVisible(true);
        }
    }
}
