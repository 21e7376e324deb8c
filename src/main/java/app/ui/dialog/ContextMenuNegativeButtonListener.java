/*
 * Shared negative-button handler. It dismisses the builder's dialog when dismissOnButtonClick
 * allows, then reports BUTTON_NEGATIVE to negativeListener, which is called even when the dialog
 * is null.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

public class ContextMenuNegativeButtonListener implements View.OnClickListener{
    public final ContextMenuDialog.Builder builder;

    public ContextMenuNegativeButtonListener(ContextMenuDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        if (this.builder.dialog != null && this.builder.dismissOnButtonClick) {
            // Any exception from dismissing is caught and ignored, so the listener still runs.
            try {
                if (this.builder.dialog.isShowing()) {
                    this.builder.dialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
        if (this.builder.negativeListener != null)
            this.builder.negativeListener.onClick(this.builder.dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
