/*
 * Refreshes the items' permission and support flags and the row layout, then runs checkPermissions
 * on the fragment's pendingItems. onActivityResult starts it for request code 1 only while
 * pendingItems is set.
 */
package app.phonedata.restore;

import android.util.Pair;
import android.util.SparseArray;

public class PermissionCheckTask extends PhoneDataRestoreSelectFragment.PermissionStateTask {
  public final PhoneDataRestoreSelectFragment fragment;

  public PermissionCheckTask(PhoneDataRestoreSelectFragment fragment) {
    fragment.super();
    this.fragment = fragment;
  }

  @Override public void onPostExecute(Object result) {
    applyPermissionStates((SparseArray<Pair<Boolean, Boolean>>) result);
    fragment.checkPermissions(fragment.pendingItems);
  }
}
