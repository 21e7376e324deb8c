package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The one button of a single-button CloudDialog: dismisses the dialog, then reports
 * BUTTON_NEGATIVE (the slot the button sits in) to the given listener.
 */
public class SingleButtonListener implements View.OnClickListener {

    public final CloudDialog.DialogBuilder builder;
    public final DialogInterface.OnClickListener listener;

    public SingleButtonListener(CloudDialog.DialogBuilder builder, DialogInterface.OnClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (builder.dialog != null) {
            try {
                if (builder.dialog.isShowing()) {
                    builder.dialog.dismiss();
                }
            } catch (Exception ex) {
                // a dialog already detached from its window can't be dismissed; the listener still runs
            }
        }
        if (listener != null) {
            listener.onClick(builder.dialog, Dialog.BUTTON_NEGATIVE);
        }
    }
}
