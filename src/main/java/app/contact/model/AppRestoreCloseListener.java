/*
 * Handles the close control on the app restore screen. Each tap first records a close/tap stat
 * event under the activity's screen name, then asks the activity to show its exit confirmation
 * instead of finishing it directly.
 */
package app.contact.model;

import android.view.View;

import com.skt.prod.cloud.activities.phone.AppRestoreActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

public class AppRestoreCloseListener implements View.OnClickListener {

    public final AppRestoreActivity activity;

    public AppRestoreCloseListener(AppRestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "close", "tap");
        activity.showExitConfirm();
    }
}
