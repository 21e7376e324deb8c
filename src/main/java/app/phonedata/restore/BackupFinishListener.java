/*
 * Closes the screen after the storage-full dialog, where it is passed with the TaskCallback that
 * raised that dialog. It reaches the fragment through that callback and scans progressItems for
 * any COMPLETE item. On a hit it sets RESULT_OK and finishes the attached activity; with none it
 * leaves through finishHostActivity.
 */
package app.phonedata.restore;

import android.app.Activity;

import app.backup.phone.PhoneDataItem;
import app.util3.ProgressCallback;

/**
 * 완료된 항목이 있으면 결과를 설정하고 화면을 닫는다.
 */
public class BackupFinishListener implements ProgressCallback {
    public final BackupProgressFragment.TaskCallback listener;

    public BackupFinishListener(final BackupProgressFragment.TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onProgress(int value) {
        boolean hasSaved = false;
        for (PhoneDataItem item : listener.fragment.progressItems) {
            if (item.state == PhoneDataItem.State.COMPLETE) {
                hasSaved = true;
                break;
            }
        }

        if (hasSaved) {
            Activity activity = listener.fragment.getActivity();
            if (activity != null) {
                activity.setResult(activity.RESULT_OK, null);
                activity.finish();
            }
        } else {
            listener.fragment.finishHostActivity();
        }
    }
}
