/*
 * Holds a local broadcast receiver that finishes the auth activity when the home-launched action
 * arrives, and plugs it into the task registry as a cancelable entry. registerReceiver starts
 * listening, and cancelling the group unregisters the receiver. Because isDone stays false, the
 * entry remains until that cancel.
 */
package app.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.skt.prod.cloud.activities.main.AuthActivity;

import e.a.a.b.a.support.BroadcastManager;
import app.util3.TaskRegistry;

public class HomeReceiverHolder implements TaskRegistry.Cancelable {

  public final AuthActivity activity;
  /**
   * Created once in the constructor so that register and unregister use the same instance; a new
   * receiver would not match the registration.
   */
  public final BroadcastReceiver receiver;

  public HomeReceiverHolder(AuthActivity target) {
    super();
    this.activity = target;
    this.receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        activity.finish();
      }
    };
  }

  @Override
  public boolean isDone() {
    // Never reports done, so the receiver is removed only through cancelWithGroup.
    return false;
  }

  @Override
  public void cancelWithGroup() {
    BroadcastManager.getInstance(activity).unregisterReceiver(receiver);
  }

  public void registerReceiver() {
    // Must run before cancelWithGroup so there is a registration to remove.
    BroadcastManager.getInstance(activity).registerReceiver(
        receiver, new IntentFilter("com.skt.prod.cloud.HOME_LAUNCHED"));
  }
}
