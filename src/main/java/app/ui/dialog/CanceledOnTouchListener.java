/*
 * Cancels the builder's dialog when its root view is clicked, but only while that dialog exists,
 * is showing and allows canceling by outside touch.
 */
package app.ui.dialog;

import android.view.View;

public class CanceledOnTouchListener implements View.OnClickListener {
    public final ContextMenuDialog.Builder builder;

    public CanceledOnTouchListener(ContextMenuDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        if (builder.dialog != null && builder.dialog.isShowing() && builder.dialog.canceledOnTouchOutside)
            builder.dialog.cancel();
    }
}
