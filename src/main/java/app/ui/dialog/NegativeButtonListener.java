/*
 * Handles the builder's negative button: it closes the dialog if it is showing, then reports
 * BUTTON_NEGATIVE to the builder's negative listener.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.view.View;

public class NegativeButtonListener implements View.OnClickListener {

    public final CloudDialog.DialogBuilder builder;

    public NegativeButtonListener(CloudDialog.DialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        if(builder.dialog != null) {
            // Any exception while dismissing is swallowed, so the listener below still runs; it
            // receives builder.dialog, which can be null.
            try {
                if(builder.dialog.isShowing()) {
                    builder.dialog.dismiss();
                }
            } catch (Exception ex) {
                //NOP
            }
        }

        if(builder.negativeListener != null) {
            builder.negativeListener.onClick(builder.dialog, Dialog.BUTTON_NEGATIVE);
        }
    }
}
