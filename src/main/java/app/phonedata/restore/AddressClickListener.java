/*
 * Handles a tap on a contacts row: sends a "tap" stat event under the fragment's stat name, then
 * starts a ContactsLoadTask for this row's item and registers it in the fragment's task group.
 */
package app.phonedata.restore;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.PhoneData;
import com.skt.prod.lib.stat.StatManager;

import app.util3.TaskRegistry;
import app.util3.CancelableTask;

/**
 * bindRow creates this listener only for rows whose item type is 0. ContactsLoadTask reads both
 * fields to find the backup file and the context.
 */
public class AddressClickListener implements View.OnClickListener {
  public final PhoneDataRestoreSelectFragment fragment;
  public final PhoneData.Item item;

  public AddressClickListener(PhoneDataRestoreSelectFragment fragment, PhoneData.Item item) {
    this.fragment = fragment;
    this.item = item;
  }

  @Override public void onClick(View v) {
    ((StatManager) CloudApplication.getInstance().getNetworkService())
        .sendEvent(fragment.getStatName(), "address", "tap");
    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(fragment);
    CancelableTask task = new ContactsLoadTask(this);
    task.stopAndReturn();
    group.addTask(task);
  }
}
