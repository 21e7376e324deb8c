/*
 * Callback for the processMedia step of a partial share; it acts only while the host is alive.
 * When copyOnly is set, it runs CollectionUtil.processLocalMedia on the same batch with
 * PartialShareCompleteListener as the next stage. Otherwise it finishes the outer listener with
 * the batch items and the processed list.
 */
package app.club.upload;

import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.common.CollectionUtil;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.List;

public class PartialShareResultListener implements MediaOperationListener {
    public final MediaBatch batch;
    /**
     * Set from the checked flag of the confirm dialog; it decides whether a local processing step
     * follows.
     */
    public final boolean copyOnly;
    public final PartialShareOperation operation;

    public PartialShareResultListener(PartialShareOperation operation, boolean copyOnly, MediaBatch batch) {
        this.operation = operation;
        this.copyOnly = copyOnly;
        this.batch = batch;
    }

    @Override
    public void onFinished(List<MediaData> items, List<MediaData> processed) {
        if (!this.operation.host.isFinishingOrDestroyed()) {
            if (this.copyOnly) {
                PartialShareOperation owner = this.operation;
                MediaDao mediaDao = owner.fileStore;
                BaseActivity activity = owner.host;
                ArrayList<MediaData> batchItems = this.batch.items;
                PartialShareCompleteListener callback = new PartialShareCompleteListener(this);
                CollectionUtil.processLocalMedia(mediaDao, activity, batchItems, callback);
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
