/*
 * Click handler for the storage-full dialog. It launches the storage upgrade screen, reaching the
 * progress fragment through the TaskCallback it was built with rather than holding the fragment
 * itself.
 */
package app.phonedata.restore;

import android.content.DialogInterface;

import com.skt.prod.cloud.activities.setting.StorageUpgradeActivity;

/**
 * 스토리지 부족으로 백업이 실패했을 경우 스토리지 업그레이드 화면으로 이동한다.
 */
public class StorageUpgradeListener implements DialogInterface.OnClickListener {
    public final BackupProgressFragment.TaskCallback listener;

    public StorageUpgradeListener(final BackupProgressFragment.TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StorageUpgradeActivity.launch(listener.fragment);
    }
}
