/*
 * Dialog click handler for the "yes" choice of the fragment's no-data dialog. It logs a "multiyes"
 * tap event under the fragment's stat name, then opens the multimedia backup activity from the
 * fragment's hosting activity. Both values are reached through the load task passed in.
 */
package app.phonedata.restore;

import android.content.DialogInterface;

import com.skt.prod.cloud.activities.phone.PhoneDataMultimediaBackupActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

public class MultimediaYesListener implements DialogInterface.OnClickListener {

    public final PhoneDataBackupSelectFragment.PhoneDataLoadTask loadTask;

    public MultimediaYesListener(PhoneDataBackupSelectFragment.PhoneDataLoadTask task) {
        this.loadTask = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((StatManager) CloudApplication.getInstance().getStatManager()).logEvent(loadTask.fragment.getStatName(), "multiyes", "tap");
        PhoneDataMultimediaBackupActivity.start(loadTask.fragment.getActivity());
    }

}
