/*
 * Closes a partial share after the batch dialog. The outer listener gets OK or CANCEL, the gallery
 * app opens on confirm, and onFinished then reports the batch items with the processed list kept
 * from the previous stage.
 */
package app.club.upload;

import app.util.CloudUtils;

import java.util.List;

public class PartialShareFinalListener implements OperationCallback {
    public final PartialShareCompleteListener completeListener;
    /**
     * This is the processed list from PartialShareCompleteListener.onFinished, forwarded unchanged
     * as the second onFinished argument.
     */
    public final List failed;

    public PartialShareFinalListener(PartialShareCompleteListener completeListener, List failed) {
        this.completeListener = completeListener;
        this.failed = failed;
    }

    @Override
    public void onComplete(boolean confirmed, boolean checked) {
        PartialShareResultListener resultListener = this.completeListener.resultListener;
        MediaOperationListener operationListener = resultListener.operation.listener;
        if (operationListener != null) {
            MediaOperationListener.OperationResult result;
            if (confirmed) {
                result = MediaOperationListener.OperationResult.OK;
            } else {
                result = MediaOperationListener.OperationResult.CANCEL;
            }

            operationListener.onResult(result);
        }

        if (confirmed) {
            CloudUtils.launchGalleryApp();
        }

        // This runs after the gallery launch for both outcomes, whenever the outer listener is
        // set.
        if (operationListener != null) {
            operationListener.onFinished(resultListener.batch.items, this.failed);
        }

    }
}
