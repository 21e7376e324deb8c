/*
 * Calls cancel(true) on the ExitClubTask it holds when the blocking dialog shown for that task is
 * cancelled.
 */
package com.skt.prod.cloud.activities.club;

import android.content.DialogInterface;

public class ExitClubCancelListener implements DialogInterface.OnCancelListener {
  private final ExitClubTask task;

  public ExitClubCancelListener(ExitClubTask task) {
    this.task = task;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    task.cancel(true);
  }
}
