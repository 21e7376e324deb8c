/*
 * Last stage after the local processing step of a partial share; it acts only while the host is
 * alive. A positive retryCount shows the batch dialog with PartialShareFinalListener. Otherwise, a
 * positive errorCount finishes the outer listener with the processed list and shows a toast about
 * the failures. A batch with neither count finishes with the batch items passed as both lists.
 */
package app.club.upload;

import android.widget.Toast;

import app.base.activity.BaseActivity;
import app.common.CollectionUtil;
import app.toast.CloudToast;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.List;

public class PartialShareCompleteListener implements MediaOperationListener {
    public final PartialShareResultListener resultListener;

    public PartialShareCompleteListener(PartialShareResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onResult(MediaOperationListener.OperationResult result) {
    }

    @Override
    public void onFinished(List<MediaData> items, List<MediaData> processed) {
        if (!this.resultListener.operation.host.isFinishingOrDestroyed()) {
            MediaBatch batch = this.resultListener.batch;
            // retryCount is checked before errorCount, so a batch with both shows the dialog and
            // no toast.
            if (batch.retryCount > 0) {
                BaseActivity activity = this.resultListener.operation.host;
                PartialShareFinalListener callback = new PartialShareFinalListener(this, processed);
                CollectionUtil.showBatchDialog(activity, batch, callback);
            } else if (batch.errorCount > 0) {
                MediaOperationListener operationListener = this.resultListener.operation.listener;
                if (operationListener != null) {
                    operationListener.onFinished(batch.items, processed);
                }

                CloudToast.showResource(R.string.delete_complete_except_fail_desc, Toast.LENGTH_SHORT);
            } else {
                MediaOperationListener operationListener = this.resultListener.operation.listener;
                if (operationListener != null) {
                    ArrayList<MediaData> batchItems = batch.items;
                    operationListener.onFinished(batchItems, batchItems);
                }
            }

        }
    }
}
