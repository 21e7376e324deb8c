/*
 * Runs when the activity reports a dismissal after a load-more task. It then either hands the
 * collected files to that task for processing or reports the task's error.
 */
package app.browse.main;

import com.skt.prod.cloud.activities.view.CloudCheckBox;

import app.base.activity.BaseActivity;
import app.toast.CloudToast;

import java.util.ArrayList;

public class DismissCallback
        implements BaseActivity.DismissListener {
    public final FileListFragment.LoadMoreTask owner;
    public final ArrayList files;

    public DismissCallback(FileListFragment.LoadMoreTask loadMoreTask, ArrayList files) {
        this.owner = loadMoreTask;
        this.files = files;
    }

    @Override
    public void onDismiss() {
        int resultCode = owner.resultCode;
        // A result code of 0 is success. Any other code unchecks the select-all box, if it still
        // exists, and shows that code as an error toast.
        if (resultCode == 0) {
            // keepSelection and resultCode are read from the task when the dismissal fires, not
            // when this callback was built.
            owner.processFiles(this.files, owner.keepSelection);
        } else {
            CloudCheckBox localCloudCheckBox = owner.fragment.selectAllCheckBox;
            if (localCloudCheckBox != null) {
                localCloudCheckBox.setCheckedProgrammatically(false);
            }
            CloudToast.showErrorCode(resultCode, null);
        }
    }
}
