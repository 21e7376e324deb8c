/*
 * Shows an upload message with a cancel button by reusing MessageProgressDialog, then replacing
 * the button's click handling. Pressing the button closes the dialog through the parent's dismiss,
 * then calls the UploadCancelListener if one was given.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;

import com.skt.prod.cloud.R;

public class UploadProgressDialog extends MessageProgressDialog {
    public UploadCancelListener listener;

    public UploadProgressDialog(Context context, UploadCancelListener l) {
        // Passing a null click listener stops the parent from wrapping the button in
        // DismissOnClickListener; the cancel handler is attached below instead.
        super(context, R.string.common_upload_progress, R.string.common_cancel, null);
        listener = l;
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancel(UploadProgressDialog.this);
            }
        };

        confirmButton.setOnClickListener(cancelListener);
        // Neither back press nor outside touch closes this dialog; the cancel button is the path
        // that notifies the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static void handleCancel(UploadProgressDialog dialog) {
        // The dialog is closed before the listener runs, so the listener sees it already
        // dismissed.
        dialog.superDismiss();
        UploadCancelListener listener = dialog.listener;
        if(listener != null) {
            listener.onCancel();
        }
    }

    public interface UploadCancelListener {
        void onCancel();
    }

    // Calls the parent's dismiss, bypassing any override in subclasses
    private void superDismiss() {
        super.dismiss();
    }
}
