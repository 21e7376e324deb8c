/*
 * Completion handler for a confirmation step. When that step succeeds, it deletes the batch's
 * media through CollectionUtil.deleteMedia and then reports the outcome. After deletion, a batch
 * with retryCount above zero goes through a second confirmation, whose success launches the
 * gallery app. Otherwise a batch with errors reports the partial success list and shows a toast,
 * and a clean batch reports every item as succeeded. A cancelled first step reports a null success
 * list. The listener may be null, and every report is then skipped.
 */
package app.club.upload;

import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.MediaData;

import java.util.List;

import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.common.CollectionUtil;
import app.toast.CloudToast;
import app.util.CloudUtils;

public final class MoveConfirmListener implements OperationCallback {

    public final MediaOperationListener callback;
    public final MediaDao fileManager;
    public final BaseActivity host;
    public final MediaBatch result;

    public MoveConfirmListener(MediaOperationListener callback, MediaDao fileManager, BaseActivity host, MediaBatch result) {
        this.callback = callback;
        this.fileManager = fileManager;
        this.host = host;
        this.result = result;
    }

    @Override
    public void onComplete(boolean allSuccess, boolean shouldSelectAll) {
        if (callback != null) {
            // The outcome is reported before deletion starts, so the listener sees OK or CANCEL
            // ahead of any onFinished.
            callback.onResult(allSuccess ? MediaOperationListener.OperationResult.OK : MediaOperationListener.OperationResult.CANCEL);
        }
        if (allSuccess) {
            CollectionUtil.deleteMedia(fileManager, host, result.items, new MediaOperationListener() {
                // Intermediate results from deleteMedia are ignored; only onFinished drives the
                // next step.
                @Override public void onResult(MediaOperationListener.OperationResult oper) { }

                @Override public void onFinished(List<MediaData> all, List<MediaData> success) {
                    // If the host is gone the listener never receives onFinished.
                    if (host.isFinishingOrDestroyed()) return;

                    // 남은 항목이 있으면 추가 확인 후 결과를 전달
                    if (result.retryCount > 0) {
                        CollectionUtil.confirmDelete(host, result, new OperationCallback() {
                            @Override public void onComplete(boolean allSuccess, boolean shouldSelectAll) {
                                if (callback != null) {
                                    // The second confirmation's outcome is reported through
                                    // onResult again.
                                    callback.onResult(allSuccess ? MediaOperationListener.OperationResult.OK : MediaOperationListener.OperationResult.CANCEL);
                                }
                                if (allSuccess) CloudUtils.launchGalleryApp();

                                if (callback != null) {
                                    // success comes from the deletion, not from this confirmation,
                                    // so it is reported even when the confirmation is cancelled.
                                    callback.onFinished(result.items, success);
                                }
                            }
                        });
                    } else if (result.errorCount > 0) {
                        if (callback != null) {
                            callback.onFinished(result.items, success);
                        }
                        CloudToast.showResource(R.string.delete_complete_except_fail_desc, Toast.LENGTH_SHORT);
                    } else {
                        if (callback != null) {
                            // With no retries and no errors the whole batch counts as succeeded,
                            // whatever the success list holds.
                            callback.onFinished(result.items, result.items);
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFinished(result.items, null);
            }
        }
    }
}
