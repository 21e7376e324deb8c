/*
 * Turns a view click into a positive-button callback by passing the stored DialogInterface
 * listener this dialog as the source and BUTTON_POSITIVE as the button.
 */
package app.contact.model;

import android.content.DialogInterface;
import android.view.View;

import app.ui.dialog.CloudDialog;

public final class AcceptButtonListener implements View.OnClickListener {

    public final android.content.DialogInterface.OnClickListener listener;
    public final CloudDialog dialog;

    public AcceptButtonListener(android.content.DialogInterface.OnClickListener listener, CloudDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // If no listener was supplied, the click does nothing.
        if (listener != null) {
            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
