/*
 * Listens for cancellation of an upload progress dialog: it cancels the shared FileUploader upload
 * and then reports code 100004 to the result callback.
 */
package app.club.upload;

import app.media.cache.ResultCallback;
import app.story.download.FileUploader;
import app.ui.dialog.UploadProgressDialog;

public final class ExpiredSessionHandler implements UploadProgressDialog.UploadCancelListener {
    public final ResultCallback listener;

    public ExpiredSessionHandler(ResultCallback listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onCancel() {
        FileUploader.UploaderHolder.INSTANCE.cancelUpload();
        this.listener.onResult(100004);
    }
}
