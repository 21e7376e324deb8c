/*
 * Handles the builder's positive button: the positive listener runs first, then the dialog is
 * dismissed unless the builder's keepOpen flag is set.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

public class PositiveButtonListener implements View.OnClickListener {

    public final CloudDialog.DialogBuilder builder;

    public PositiveButtonListener(CloudDialog.DialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        if(builder.positiveListener != null) {
            builder.positiveListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
        }

        // Because the listener runs before this check, it can still see and use the open dialog.
        if(!builder.keepOpen) {
            builder.dismissSafely();
        }
    }

}
