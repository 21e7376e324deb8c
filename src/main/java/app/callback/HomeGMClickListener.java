/*
 * View click handler that opens the home screen through ActivityLauncher from the held home
 * activity, whichever view was clicked.
 */
package app.callback;

import android.view.View;

import com.skt.prod.cloud.activities.main.HomeGMActivity;

import app.ui.activity.ActivityLauncher;

public class HomeGMClickListener implements View.OnClickListener {

  public final HomeGMActivity activity;

  public HomeGMClickListener(HomeGMActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    ActivityLauncher.Companion.openHome(activity);
  }
}
