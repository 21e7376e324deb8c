/*
 * Reloads the phone-data auto-save screen after a permission request, whether it was granted or
 * denied, so the displayed settings are re-read from preferences either way.
 */
package app.autosave.dialog;

import app.base.activity.BaseActivity;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PhoneDataPermissionCallback implements BaseActivity.PermissionCallback {
    public final PhoneDataAutoSaveFragment fragment;

    /**
     * @see BaseActivity.PermissionCallback#onGranted()
     */
    @Override
    public void onGranted() {
        PhoneDataAutoSaveFragment.reloadSettingValues(fragment);
    }

    /**
     * @see BaseActivity.PermissionCallback#onDenied()
     */
    @Override
    public void onDenied() {
        PhoneDataAutoSaveFragment.reloadSettingValues(fragment);
    }
}
