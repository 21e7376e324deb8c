/*
 * Wraps a click listener so the progress dialog closes after the wrapped listener has handled the
 * click.
 */
package app.ui.dialog;

import android.view.View;

/**
 * 클릭 시 자동으로 dialog를 닫는 OnClickLister
 */
public class DismissOnClickListener implements View.OnClickListener {
    public final MessageProgressDialog dialog;
    public final View.OnClickListener listener;

    public DismissOnClickListener(MessageProgressDialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The wrapped listener runs first and must be non-null, since it is called without a
        // check; dismissal happens only if the dialog is still showing.
        listener.onClick(v);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
