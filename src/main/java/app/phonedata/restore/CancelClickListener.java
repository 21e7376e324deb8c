/*
 * Calls cancel(true) on its ContactsLoadTask when the cancel button of the loading dialog is
 * pressed.
 */
package app.phonedata.restore;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
  public final ContactsLoadTask task;

  public CancelClickListener(ContactsLoadTask task) {
    this.task = task;
  }

  @Override public void onClick(View v) {
    task.cancel(true);
  }
}
