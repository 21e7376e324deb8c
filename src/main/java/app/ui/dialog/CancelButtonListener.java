/*
 * Cancels the builder's dialog on a click, but only while it is showing and its
 * cancelOnOutsideTouch flag is set.
 */
package app.ui.dialog;

import android.view.View;

public class CancelButtonListener implements View.OnClickListener {

    public final CloudDialog.DialogBuilder builder;

    public CancelButtonListener(CloudDialog.DialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        if(builder.dialog != null && builder.dialog.isShowing()
                && builder.dialog.cancelOnOutsideTouch) {
            // cancel rather than dismiss, so the dialog's cancel listener also runs.
            builder.dialog.cancel();
        }
    }

}
