/*
 * Runs after the write-settings screen returns with request code 3. It refreshes the permission
 * states and the row layout, then calls startRestore with the fragment's pendingItems.
 */
package app.phonedata.restore;

import android.util.Pair;
import android.util.SparseArray;

public class RestoreStartTask extends PhoneDataRestoreSelectFragment.PermissionStateTask {
  public final PhoneDataRestoreSelectFragment fragment;

  public RestoreStartTask(PhoneDataRestoreSelectFragment fragment) {
    fragment.super();
    this.fragment = fragment;
  }

  @Override public void onPostExecute(Object result) {
    applyPermissionStates((SparseArray<Pair<Boolean, Boolean>>) result);
    fragment.startRestore(fragment.pendingItems);
  }
}
