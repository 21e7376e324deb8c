/*
 * Callback for the processMedia step of a full share; nothing happens once the host is finishing
 * or destroyed. When copyOnly is set, it shows the batch dialog with a ShareCompleteListener that
 * carries the processed list. Otherwise it finishes the outer listener with the batch items and
 * the processed list.
 */
package app.club.upload;

import app.base.activity.BaseActivity;
import app.common.CollectionUtil;
import com.skt.prod.cloud.model.MediaData;

import java.util.List;

public class ShareResultListener implements MediaOperationListener {
    public final MediaBatch batch;
    public final boolean copyOnly;
    public final ShareOperation operation;

    public ShareResultListener(ShareOperation operation, boolean copyOnly, MediaBatch batch) {
        this.operation = operation;
        this.copyOnly = copyOnly;
        this.batch = batch;
    }

    @Override
    public void onFinished(List<MediaData> items, List<MediaData> processed) {
        if (!this.operation.host.isFinishingOrDestroyed()) {
            if (this.copyOnly) {
                BaseActivity activity = this.operation.host;
                MediaBatch mediaBatch = this.batch;
                ShareCompleteListener callback = new ShareCompleteListener(this, processed);
                CollectionUtil.showBatchDialog(activity, mediaBatch, callback);
            } else {
                MediaOperationListener operationListener = this.operation.listener;
                if (operationListener != null) {
                    operationListener.onFinished(this.batch.items, processed);
                }
            }

        }
    }

    @Override
    public void onResult(MediaOperationListener.OperationResult result) {
    }
}
