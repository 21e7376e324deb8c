/*
 * Dialog click handler that only logs a "multino" tap event under the stat name of the fragment
 * owning the given load task. It takes no other action when the dialog button is pressed.
 */
package app.phonedata.restore;

import android.content.DialogInterface;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

public class MultimediaNoListener implements DialogInterface.OnClickListener {

	public final PhoneDataBackupSelectFragment.PhoneDataLoadTask loadTask;

	public MultimediaNoListener(PhoneDataBackupSelectFragment.PhoneDataLoadTask task) {
        this.loadTask = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((StatManager) CloudApplication.getInstance().getStatManager()).logEvent(loadTask.fragment.getStatName(), "multino", "tap");
	}
}
