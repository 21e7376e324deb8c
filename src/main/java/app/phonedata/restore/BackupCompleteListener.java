/*
 * Handles the partial-failure result dialog's callback. It clears the phone-data notifications,
 * then, if the fragment is still attached, reports RESULT_OK to the host activity and finishes it,
 * whatever the item states.
 */
package app.phonedata.restore;

import android.app.Activity;

import app.util3.ProgressCallback;

/**
 * 멀티미디어 백업을 원하지 않는 경우 알림 제거하고 백업 시나리오를 종료한다.
 */
public class BackupCompleteListener implements ProgressCallback {
    public final BackupProgressFragment fragment;

    public BackupCompleteListener(final BackupProgressFragment fragment) {
        this.fragment = fragment;
    }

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
