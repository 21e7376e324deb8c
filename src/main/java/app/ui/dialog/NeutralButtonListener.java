/*
 * Handles a neutral button: it closes the builder's dialog through dismissSafely, then reports
 * BUTTON_NEUTRAL to the listener it was given.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public class NeutralButtonListener implements View.OnClickListener {

    public final CloudDialog.DialogBuilder builder;
    public final DialogInterface.OnClickListener listener;

    public NeutralButtonListener(CloudDialog.DialogBuilder builder, DialogInterface.OnClickListener listener) {

        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(builder.dialog != null) {
            // Closing is tried only while the dialog shows, and any failure is ignored, so the
            // listener is still called afterwards, possibly with a null dialog.
            try {
                if(builder.dialog.isShowing()) {
                    builder.dismissSafely();
                }
            } catch (Exception ex) {
                //NOP
            }
        }
        if(listener != null) {
            listener.onClick(builder.dialog, Dialog.BUTTON_NEUTRAL);
        }

    }
}
