/*
 * Callback for the pager's error dialog: whatever value it receives, it disables the hidden folder
 * manager instance and opens the home screen at the root folder.
 */
package app.cloud.hidden.task;

import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;

import app.util3.ProgressCallback;

public class PagerErrorListener implements ProgressCallback {
    public final HiddenFilePager pager;

    public PagerErrorListener(HiddenFilePager pager) {
        this.pager = pager;
    }

    @Override
    public void onProgress(int which) {
        CloudHiddenFolderManager.disableInstance();
        pager.outer.getContext().startActivity(HomeGMActivity.createTargetIntent(pager.outer.getContext(), HomeGMActivity.TargetActivity.ROOT_FOLDER, null));
    }
}
