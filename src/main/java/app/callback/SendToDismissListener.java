/*
 * When the multi-file send dialog closes, queues all gathered targets for upload, or shows
 * file-not-found when there are none. The owning activity finishes either way.
 */
package app.callback;

import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.SendTo;

import java.util.Collection;

import app.base.activity.BaseActivity;
import app.common.CollectionUtil;
import app.story.download.CloudTransferManager;
import app.toast.CloudToast;
import app.transfer.task.TransferTask;

public class SendToDismissListener implements BaseActivity.DismissListener {

  public final SendTo.SendMultipleTask sendTo;

  public SendToDismissListener(SendTo.SendMultipleTask send) {
    this.sendTo = send;
  }

  @Override
  public void onDismiss() {
    // An empty target list goes to the toast branch, and no upload is queued.
    if (!CollectionUtil.isEmpty((Collection) sendTo.targets)) {
      CloudTransferManager.Holder.instance.enqueueAsync(TransferTask.Kind.UPLOAD, (java.util.List) sendTo.targets);
    } else {
      CloudToast.showResource(R.string.file_not_found_desc, Toast.LENGTH_SHORT);
    }

    // Finish activity
    sendTo.owner.finish();
  }
}
