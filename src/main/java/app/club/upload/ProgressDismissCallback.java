/*
 * Handles the user cancelling the upload progress dialog. It stops the shared uploader, then ends
 * the flow by reporting the items with a null result.
 */
package app.club.upload;

import app.story.download.FileUploader;
import app.ui.dialog.UploadProgressDialog;

import java.util.ArrayList;

public final class ProgressDismissCallback implements UploadProgressDialog.UploadCancelListener {
    public final ItemCallback listener;
    public final ArrayList items;

    public ProgressDismissCallback(ItemCallback listener, ArrayList items) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public void onCancel() {
        // The cancel happens before the listener is notified.
        FileUploader.UploaderHolder.INSTANCE.cancelUpload();
        listener.onDone(items, null);
    }
}
