/*
 * Callback for the all-failed result dialog: clears the phone-data notifications and closes the
 * screen through finishHostActivity, setting no result here.
 */
package app.phonedata.restore;

import app.util3.ProgressCallback;

/**
 * 알림을 제거하고 화면을 닫는다.
 */
public class BackupDismissListener implements ProgressCallback {
    public final BackupProgressFragment fragment;

    public BackupDismissListener(final BackupProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(int value) {
        fragment.backupNotifier.cancelPhoneDataNotifications();
        fragment.finishHostActivity();
    }
}
