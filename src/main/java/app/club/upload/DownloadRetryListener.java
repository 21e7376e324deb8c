/*
 * When the user cancels the upload progress dialog, the shared uploader's current upload is
 * cancelled first, then code 100004 is reported to the stored callback.
 */
package app.club.upload;

import app.media.cache.ResultCallback;
import app.story.download.FileUploader;
import app.ui.dialog.UploadProgressDialog;

public final class DownloadRetryListener implements UploadProgressDialog.UploadCancelListener {
    public final ResultCallback listener;

    public DownloadRetryListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void onCancel() {
        FileUploader.UploaderHolder.INSTANCE.cancelUpload();
        listener.onResult(100004);
    }
}
