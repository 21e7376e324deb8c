/*
 * Closes the dormant-account dialog. If the auth activity is still tracked as resumed, it also
 * disables the start button and opens home with the common-info sequence. The auth activity
 * finishes in every case.
 */
package app.callback;

import com.skt.prod.cloud.activities.main.AuthActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import app.cloud.launch.CloudLaunchManager;
import app.util3.ProgressCallback;

public class AuthFinishCallback implements ProgressCallback {

  public final AuthActivity owner;

  public AuthFinishCallback(AuthActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onProgress(int result) {
    AuthActivity.dismissDormantDialog(owner);

    if (owner.isResumedTracked()) {
      // Disable start button
      owner.startButton.setEnabled(false);
      // Launch the home activity
      HomeGMActivity.startWithSequence(owner, CloudLaunchManager.InstanceHolder.instance.startCommonInfoTask());
    }
    // Finish auth activity
    owner.finish();
  }
}
