/*
 * Closes the WebView update popup and then opens the WebView store page.
 */
package app.callback;

import android.view.View;

import com.skt.prod.cloud.activities.main.AuthActivity;

import app.util.Utilities;

public class DismissAndCheckClickListener implements View.OnClickListener {

  public final AuthActivity activity;

  public DismissAndCheckClickListener(AuthActivity context) {
    this.activity = context;
  }

  @Override
  public void onClick(View v) {
    // Clearing the dismiss listener first keeps the popup's own dismiss handling from running on
    // this dismissal.
    activity.webviewUpdatePopup.setOnDismissListener(null);
    Utilities.dismissQuietly(activity.webviewUpdatePopup);
    activity.openWebViewMarket();
  }
}
