/*
 * Dialog button handler that passes the home activity to finishIfStoreReady for any button. The
 * which argument is never read.
 */
package app.callback;

import android.content.DialogInterface;

import com.skt.prod.cloud.activities.main.HomeGMActivity;

import app.base.activity.BaseActivity;

public class HomeDialogClickListener implements DialogInterface.OnClickListener {

  public final HomeGMActivity activity;

  public HomeDialogClickListener(HomeGMActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    HomeGMActivity.finishIfStoreReady((BaseActivity) activity);
  }
}
