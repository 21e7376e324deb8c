/*
 * Calls cancel(true) on its ContactsLoadTask when the loading dialog is cancelled without the
 * button, so both exits stop the same task.
 */
package app.phonedata.restore;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnCancelListener {
  public final ContactsLoadTask task;

  public CancelDialogListener(ContactsLoadTask task) {
    this.task = task;
  }

  @Override public void onCancel(DialogInterface dialog) {
    task.cancel(true);
  }
}
