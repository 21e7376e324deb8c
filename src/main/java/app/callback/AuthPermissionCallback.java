/*
 * Shows the app permission setting dialog from the auth activity unless the stored preference says
 * it was already shown. The progress value passed in is never read.
 */
package app.callback;

import com.skt.prod.cloud.activities.main.AuthActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.util3.ProgressCallback;

public class AuthPermissionCallback implements ProgressCallback {

  public final AuthActivity activity;

  public AuthPermissionCallback(AuthActivity target) {
    this.activity = target;
  }

  @Override
  public void onProgress(int result) {
    if (!((CloudPreferenceManager) activity.folderEvents).isAppPermissionSettingDialogShown()) {
      activity.showPermissionSettingDialog();
    }
  }
}
