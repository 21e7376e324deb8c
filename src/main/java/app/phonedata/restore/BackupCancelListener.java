package app.phonedata.restore;

import android.app.Activity;

import app.util3.ProgressCallback;

/**
 * 멀티미디어 백업을 원하지 않을경우 백업 시나리오를 종료한다.
 */
public class BackupCancelListener implements ProgressCallback {
    public final BackupProgressFragment fragment;

    public BackupCancelListener(final BackupProgressFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Used from the full-success dialog, so it sets RESULT_OK without checking items. The
     * notification is cleared even when getActivity() is null.
     */
    @Override
    public void onProgress(int value) {
        fragment.backupNotifier.cancelPhoneDataNotifications();
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.setResult(activity.RESULT_OK, null);
            activity.finish();
        }
    }
}
