/*
 * Forwards a view click to a DialogInterface listener, always reporting BUTTON_POSITIVE. It does
 * nothing when the listener is null and never closes the dialog itself.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final DialogInterface.OnClickListener listener;
    public final CloudDialog dialog;
    public DialogButtonClickListener(DialogInterface.OnClickListener listener, CloudDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
