/*
 * Moves to the next home popup only when the result is 0. It then always records the latest
 * version's name as the confirmed one, or null when no latest version is known.
 */
package app.callback;

import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import e.a.a.a.b.store.StoreLauncher;
import app.util3.ProgressCallback;

public class HomeStatusCallback implements ProgressCallback {

  public final HomeGMActivity activity;

  public HomeStatusCallback(HomeGMActivity context) {
    this.activity = context;
  }

  @Override
  public void onProgress(int result) {
    if (result == 0) {
      activity.showNextPopup();
    }

    // Update version confirmation state
    StoreLauncher.StoreConfig confirm = activity.latestVersion;
    ((CloudPreferenceManager) activity.preferences).setLastShouldVersionConfirmed(confirm != null ? confirm.getName() : null);
  }
}
