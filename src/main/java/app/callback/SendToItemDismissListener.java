/*
 * Single-file counterpart of the multi-send dismiss handling: a found target is queued for upload.
 * Otherwise the toast distinguishes a load failure from a missing file, and the owner activity
 * finishes in all three cases.
 */
package app.callback;

import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.SendTo;

import java.util.Collections;

import app.base.activity.BaseActivity;
import app.story.download.CloudTransferManager;
import app.toast.CloudToast;
import app.transfer.task.TransferTask;

public class SendToItemDismissListener implements BaseActivity.DismissListener {

  public final SendTo.SendSingleTask sendToItem;

  public SendToItemDismissListener(SendTo.SendSingleTask sendToItem) {
    super();
    this.sendToItem = sendToItem;
  }

  @Override
  public void onDismiss() {
    if (sendToItem.target != null) {
      CloudTransferManager.Holder.instance.enqueueAsync(TransferTask.Kind.UPLOAD, Collections.singletonList(sendToItem.target));
    } else if (sendToItem.failed){
      CloudToast.showResource(R.string.file_loading_fail_desc_and, Toast.LENGTH_SHORT);
    } else {
      CloudToast.showResource(R.string.file_not_found_desc, Toast.LENGTH_SHORT);
    }

    // Finish activity
    sendToItem.owner.finish();
  }
}
