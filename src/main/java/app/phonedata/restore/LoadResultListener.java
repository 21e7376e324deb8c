/*
 * Progress callback that resets the selection of the fragment owning the given load task each time
 * progress is reported.
 */
package app.phonedata.restore;

import app.util3.ProgressCallback;

public class LoadResultListener implements ProgressCallback {

    public final PhoneDataBackupSelectFragment.PhoneDataLoadTask loadTask;

    public LoadResultListener(PhoneDataBackupSelectFragment.PhoneDataLoadTask task) {
        this.loadTask = task;
    }

    @Override
    public void onProgress(int progress) {
        PhoneDataBackupSelectFragment.reloadItems(loadTask.fragment);
    }
}
