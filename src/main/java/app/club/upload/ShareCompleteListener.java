/*
 * Ends a full share after the batch dialog. A confirm launches the gallery app, and in either case
 * a set listener receives the batch items and the processed list kept from the prior stage. No OK
 * or CANCEL result is sent here.
 */
package app.club.upload;

import app.util.CloudUtils;

import java.util.List;

public class ShareCompleteListener implements OperationCallback {
    public final ShareResultListener resultListener;
    public final List failed;

    public ShareCompleteListener(ShareResultListener resultListener, List failed) {
        this.resultListener = resultListener;
        this.failed = failed;
    }

    @Override
    public void onComplete(boolean confirmed, boolean checked) {
        if (confirmed) {
            CloudUtils.launchGalleryApp();
        }

        MediaOperationListener operationListener = this.resultListener.operation.listener;
        if (operationListener != null) {
            operationListener.onFinished(this.resultListener.batch.items, this.failed);
        }

    }
}
