/*
 * Handles the two buttons of the RlcTermsDialog in its host. Mode 1 reads the dialog's two
 * checkboxes and passes their states to the listener's onConfirm. Mode 0 treats the listener as an
 * AgreementConfirmListener: it closes the agreement dialog, sends state 5 to RemoteLogHelper and
 * hides the log collector. Both modes require the dialog's listener to be an
 * AgreementConfirmListener, or the cast fails.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.util.RemoteLogHelper;
import app.autosave.dialog.AgreementConfirmListener;
import app.rlc.terms.RlcTermsDialog;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkSettingsDialogListener implements DialogInterface.OnClickListener {
    public final Object host;
    public final int mode;

    public NetworkSettingsDialogListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any mode other than 0 or 1 throws a NullPointerException.
        switch (this.mode) {
            default: {
                throw null;
            }
            case 1: {
                RlcTermsDialog dialog = (RlcTermsDialog)this.host;
                RlcTermsDialog.OnTermsActionListener listener = dialog.listener;
                CheckBox checkBoxUseDataNetwork = dialog.checkBoxUseDataNetwork;
                if (checkBoxUseDataNetwork == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("checkBoxUseDataNetwork");
                    throw null;
                }
                // The value is inverted, so a checked data-network box gives false and an
                // unchecked box gives true.
                boolean dataNetworkOff = !checkBoxUseDataNetwork.isChecked();
                CheckBox checkBoxSilence = ((RlcTermsDialog)this.host).checkBoxSilence;
                if (checkBoxSilence == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("checkBoxSilence");
                    throw null;
                }
                // The silence box is passed as it is, so checked gives true.
                boolean silence = checkBoxSilence.isChecked();
                ((AgreementConfirmListener)listener).onConfirm(dataNetworkOff, silence);
                return;
            }
            case 0: 
        }
        // Mode 0 never reads the checkboxes, so their uninitialised checks do not apply to it.
        AgreementConfirmListener listener = (AgreementConfirmListener)((RlcTermsDialog)this.host).listener;
        listener.fragment.agreementDialog.close();
        RemoteLogHelper.getInstance().dispatchState(5);
        // The dialog is closed and the state sent before the collector is hidden, in that order.
        listener.fragment.setLogCollectorVisible(false);
    }
}
