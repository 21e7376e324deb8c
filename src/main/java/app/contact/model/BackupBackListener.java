/*
 * Handles the back control on the backup screen. Each tap records a back/tap stat event under the
 * activity's screen name, then gives the activity's fragment back handling the first chance.
 */
package app.contact.model;

import android.view.View;

import com.skt.prod.cloud.activities.phone.PhoneDataBackupActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

public class BackupBackListener implements View.OnClickListener {

    public final PhoneDataBackupActivity activity;

    public BackupBackListener(PhoneDataBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "back", "tap");
        // The activity is finished only when handleFragmentBack reports that it did not consume
        // the back press.
        if (!activity.handleFragmentBack()) {
            activity.finish();
        }
    }
}
