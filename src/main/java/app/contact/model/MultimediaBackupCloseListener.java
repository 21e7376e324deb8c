/*
 * Handles the close control on the multimedia backup screen. A tap records a close/tap stat event
 * for the activity's screen, then falls back to finishing the activity.
 */
package app.contact.model;

import android.view.View;

import com.skt.prod.cloud.activities.phone.PhoneDataMultimediaBackupActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

public class MultimediaBackupCloseListener implements View.OnClickListener {

    public final PhoneDataMultimediaBackupActivity activity;

    public MultimediaBackupCloseListener(PhoneDataMultimediaBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "close", "tap");
        // When consumeBackPressed returns true, the activity has handled the press itself, so
        // finish is skipped.
        if (!activity.consumeBackPressed()) {
            activity.finish();
        }
    }
}
