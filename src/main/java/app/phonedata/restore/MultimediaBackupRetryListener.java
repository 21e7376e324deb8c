/*
 * Click handler for the partial-failure dialog. Like the full-success handler, it only starts the
 * multimedia backup activity from the fragment's activity, without clearing notifications or
 * finishing the screen.
 */
package app.phonedata.restore;

import android.content.DialogInterface;

import com.skt.prod.cloud.activities.phone.PhoneDataMultimediaBackupActivity;

/**
 * 일부 항목의 백업이 실패한 뒤 멀티미디어 백업을 진행한다.
 */
public class MultimediaBackupRetryListener implements DialogInterface.OnClickListener {
    public final BackupProgressFragment fragment;

    public MultimediaBackupRetryListener(final BackupProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 멀티미디어 백업을 진행한다.
        PhoneDataMultimediaBackupActivity.start(fragment.getActivity());
    }
}
