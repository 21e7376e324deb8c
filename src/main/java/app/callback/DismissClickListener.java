/*
 * Closes the WebView update popup without running its dismiss listener, which is cleared first.
 * Unlike the update action, it does not open the store.
 */
package app.callback;

import android.view.View;

import com.skt.prod.cloud.activities.main.AuthActivity;

import app.util.Utilities;

public class DismissClickListener implements View.OnClickListener {

  public final AuthActivity activity;

  public DismissClickListener(AuthActivity context) {
    this.activity = context;
  }

  @Override
  public void onClick(View v) {
    activity.webviewUpdatePopup.setOnDismissListener(null);
    Utilities.dismissQuietly(activity.webviewUpdatePopup);
  }
}
