package app.callback;

import com.skt.prod.cloud.activities.main.AuthActivity;
import com.skt.prod.cloud.activities.main.AuthActivity.FinishHolder;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import app.cloud.launch.CloudLaunchManager;
import app.util3.ProgressCallback;

public class AuthFinishCallback implements ProgressCallback {

  public final FinishHolder activity;

  public AuthFinishCallback(FinishHolder target) {
    this.activity = target;
  }

  @Override
  public void onProgress(int result) {
    // Dismissed first, whatever the result value.
    AuthActivity.dismissDormantDialog(activity.owner);

    // Home starts only while this screen is resumed; the activity finishes either way, so a
    // backgrounded screen closes without launching home.
    if (activity.owner.isResumed()) {
      // Disable start button
      activity.owner.startButton.setEnabled(false);
      // Launch the home activity
      HomeGMActivity.startWithSequence(activity.owner, CloudLaunchManager.InstanceHolder.instance.startCommonInfoTask());
    }
    // Finish auth activity
    activity.owner.finish();
  }
}
