/*
 * Handles the back control on the restore screen. A tap logs a back/tap stat event under the
 * screen name, then lets the activity consume the press before the activity is finished.
 */
package app.contact.model;

import android.view.View;

import com.skt.prod.cloud.activities.phone.PhoneDataRestoreActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

public class RestoreBackListener implements View.OnClickListener {

    public final PhoneDataRestoreActivity activity;

    public RestoreBackListener(PhoneDataRestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "back", "tap");
        // Finishes the activity only when consumeBackPressed reports that the press was not
        // handled.
        if (!activity.consumeBackPressed()) {
            activity.finish();
        }
    }
}
