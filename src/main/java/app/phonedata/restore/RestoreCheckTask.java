/*
 * First step after the restore button. It refreshes each item's permission and support flags and
 * the row layout, then shows the restore confirmation for pendingItems and adds that dialog to the
 * fragment's task group.
 */
package app.phonedata.restore;

import android.util.Pair;
import android.util.SparseArray;

import app.util3.TaskRegistry;

public class RestoreCheckTask extends PhoneDataRestoreSelectFragment.PermissionStateTask {

  public final PhoneDataRestoreSelectFragment fragment;

  public RestoreCheckTask(PhoneDataRestoreSelectFragment fragment) {
    fragment.super();
    this.fragment = fragment;
  }

  @Override public void onPostExecute(Object result) {
    applyPermissionStates((SparseArray<Pair<Boolean, Boolean>>) result);

    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(fragment);
    group.addTask(fragment.showRestoreConfirm(fragment.pendingItems));
  }
}
