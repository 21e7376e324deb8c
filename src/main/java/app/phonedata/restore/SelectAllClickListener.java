/*
 * Toggles every selectable row from the header check-all box after sending a stat event. If the
 * box is checked, all selectable rows are cleared; otherwise all are selected.
 */
package app.phonedata.restore;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

public class SelectAllClickListener implements View.OnClickListener {
  public final PhoneDataRestoreSelectFragment fragment;

  public SelectAllClickListener(PhoneDataRestoreSelectFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(View v) {
    ((StatManager) CloudApplication.getInstance().getNetworkService())
        .sendEvent(fragment.getStatName(), "selectall", "tap");

    if (fragment.checkAllView.isChecked()) {
      fragment.setAllSelected(false);
    } else {
      fragment.setAllSelected(true);
    }
    // setAllSelected leaves the check-all box and the restore button untouched, so this call
    // brings them back in line with the rows.
    fragment.updateCheckAllState();
  }
}
