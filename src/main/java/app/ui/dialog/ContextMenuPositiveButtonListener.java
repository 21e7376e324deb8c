/*
 * Shared positive-button handler. It calls positiveListener first, then reports 1 to the callback
 * and clears it, and finally dismisses when dismissOnButtonClick allows.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

public class ContextMenuPositiveButtonListener implements View.OnClickListener{

    public final ContextMenuDialog.Builder builder;

    public ContextMenuPositiveButtonListener(ContextMenuDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        if (builder.positiveListener != null)
            builder.positiveListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
        if (builder.callback != null) {
            builder.callback.onProgress(1);
            // Cleared before the dismiss so that the builder's dismiss listener does not also
            // report 0 for this click.
            builder.callback = null;
        }
        if (builder.dialog != null && builder.dismissOnButtonClick) {
            try {
                if (builder.dialog.isShowing()) {
                    builder.dialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }
}
