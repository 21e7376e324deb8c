/*
 * Finishes a confirm step for a media batch. The listener first gets OK or CANCEL, a confirmed
 * result also launches the gallery app, and the listener is then told the batch is finished with
 * no processed list.
 */
package app.club.upload;

import app.util.CloudUtils;

public final class ConfirmOperation implements OperationCallback {
    public final MediaBatch request;
    public final MediaOperationListener listener;

    public ConfirmOperation(MediaOperationListener listener, MediaBatch request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void onComplete(boolean confirmed, boolean checked) {
        if (this.listener != null) {
            MediaOperationListener resultListener = this.listener;
            MediaOperationListener.OperationResult result;
            if (confirmed) {
                result = MediaOperationListener.OperationResult.OK;
            } else {
                result = MediaOperationListener.OperationResult.CANCEL;
            }

            resultListener.onResult(result);
        }

        if (confirmed) {
            CloudUtils.launchGalleryApp();
        }

        // This runs for both outcomes, after the gallery launch, so a set listener hears
        // onFinished whether or not the user confirmed; processed is passed as null.
        if (this.listener != null) {
            this.listener.onFinished(this.request.items, null);
        }

    }
}
