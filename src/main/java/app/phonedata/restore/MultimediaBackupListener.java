/*
 * Click handler for the full-success dialog. It opens the multimedia backup activity from the
 * fragment's current activity and neither finishes this screen nor sets a result.
 */
package app.phonedata.restore;

import android.content.DialogInterface;

import com.skt.prod.cloud.activities.phone.PhoneDataMultimediaBackupActivity;

/**
 * 멀티미디어 백업을 진행한다.
 */
public class MultimediaBackupListener implements DialogInterface.OnClickListener {
    public final BackupProgressFragment fragment;

    public MultimediaBackupListener(final BackupProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PhoneDataMultimediaBackupActivity.start(fragment.getActivity());
    }
}
