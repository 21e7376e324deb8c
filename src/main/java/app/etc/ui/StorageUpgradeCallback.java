/*
 * Permission callback for the storage upgrade tap in EtcFragment: whether permission is granted or
 * denied, it launches StorageUpgradeActivity for request code 1 on the owning fragment.
 */
package app.etc.ui;

import com.skt.prod.cloud.activities.setting.StorageUpgradeActivity;

import app.base.activity.BaseActivity;

/**
 * 저장공간 추가하기 권한 요청 콜백
 */
public class StorageUpgradeCallback implements BaseActivity.PermissionCallback {
    public final EtcFragment owner;

    public StorageUpgradeCallback(EtcFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGranted() {
        StorageUpgradeActivity.launchForResult(owner, 1);
    }

    @Override
    public void onDenied() {
        StorageUpgradeActivity.launchForResult(owner, 1);
    }
}
