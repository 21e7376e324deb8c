/*
 * Opens one of two terms pages from the RlcTermsDialog in a WebActivity, chosen by the mode. Mode
 * 0 opens the URL from getTermsRlc12Url with the first title string. Mode 1 opens the URL from
 * getTermsRlc13Url with the second title string. Both modes first ask NetworkStatusManager whether
 * isSupported() is true, and if so show the network toast instead of opening the page.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.web.WebActivity;

import app.network.NetworkStatusManager;
import e.a.a.a.config.AppConfig;
import app.toast.CloudToast;
import app.rlc.terms.RlcTermsDialog;

import kotlin.jvm.internal.Intrinsics;

public final class TermsLinkClickListener implements View.OnClickListener {
    public final Object host;
    public final int mode;

    public TermsLinkClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // Any mode other than 0 or 1 throws a NullPointerException.
        switch (this.mode) {
            default: {
                throw null;
            }
            case 1: {
                NetworkStatusManager networkStatusManager = NetworkStatusManager.Holder.INSTANCE;
                Intrinsics.checkExpressionValueIsNotNull(networkStatusManager, "NetworkStatusManager.getInstance()");
                // The page opens only when isSupported() returns false. A true result shows the
                // short toast and returns.
                if (networkStatusManager.isSupported()) {
                    CloudToast.showResource(R.string.common_check_network_desc, Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog's activity both starts the WebActivity and resolves the title string.
                WebActivity.start(((RlcTermsDialog)this.host).activity, AppConfig.getTermsRlc13Url(), ((RlcTermsDialog)this.host).activity.getString(R.string.rlc_report_terms_2_title));
                return;
            }
            case 0: 
        }
        // The manager is read from its holder's INSTANCE field and null-checked before use.
        NetworkStatusManager networkStatusManager = NetworkStatusManager.Holder.INSTANCE;
        Intrinsics.checkExpressionValueIsNotNull(networkStatusManager, "NetworkStatusManager.getInstance()");
        if (networkStatusManager.isSupported()) {
            CloudToast.showResource(R.string.common_check_network_desc, Toast.LENGTH_SHORT);
            return;
        }
        WebActivity.start(((RlcTermsDialog)this.host).activity, AppConfig.getTermsRlc12Url(), ((RlcTermsDialog)this.host).activity.getString(R.string.rlc_report_terms_1_title));
    }
}
