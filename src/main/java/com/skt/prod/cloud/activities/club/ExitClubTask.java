/*
 * Runs a leave request for the club open in ClubSettingActivity, with a blocking dialog shown from
 * start to end. On code 0 it broadcasts the club change, requests a server scan, finishes the
 * activity with the exit bit and shows a toast. Error codes then decide whether to delete the
 * club, send a leader to the delegate screen or only report.
 */
package com.skt.prod.cloud.activities.club;

import android.widget.Toast;

import com.skt.prod.cloud.R;

import app.api.request.OperationResult;
import app.club.ClubMediaManager;
import app.club.api.ClubServiceImpl;
import app.cloud.serverscan.ServerScanScheduler;
import app.net.task.ApiResult;
import app.toast.CloudToast;
import app.util.ResultTask;

public class ExitClubTask extends ResultTask<OperationResult> {
  private final ClubSettingActivity activity;

  public ExitClubTask(ClubSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPreExecute() {
    super.onPreExecute();
    // Cancelling the dialog cancels this task through ExitClubCancelListener.
    activity.showBlockingDialogInternal(true, false, new ExitClubCancelListener(this), activity);
  }

  @Override
  public void onCancelled() {
    super.onCancelled();
    activity.dismissBlocking(activity);
  }

  @Override
  public void onPostExecute(OperationResult result) {
    activity.dismissBlocking(activity);
    super.onPostExecute(result);
  }

  @Override
  public OperationResult doInBackground(Void... params) {
    ClubMediaManager manager = ClubMediaManager.Holder.INSTANCE;
    // Uses the club id that ClubSettingActivity read from its intent.
    OperationResult result = ((ClubServiceImpl) manager.clubService).getClubMenu(activity.clubId);
    if (result.result.code == 0) {
      ClubMediaManager.sendClubChangedBroadcast();
      ((ServerScanScheduler) manager.scanScheduler).requestScan("club/ExitClub");
    }

    return result;
  }

  @Override
  public void onSuccess(OperationResult result) {
    ClubSettingActivity.finishAfterExit(activity);
    CloudToast.showResource(R.string.club_leave_complete_desc, Toast.LENGTH_SHORT);
  }

  @Override
  public void onStatus(ApiResult result) {
    int errorCode = result.code;

    // On 63322 the task switches to deleting the club, using the same path as the delete
    // confirmation.
    if (errorCode == 63322) {
      ClubSettingActivity.deleteClubConfirmed(activity);
    } else if (errorCode == 63323) {
      // On 63323 it opens the delegate screen with request 4; a result of 1 there starts a new
      // ExitClubTask from onActivityResult.
      ClubLeaderDelegateActivity.start(activity, 4, activity.clubId, true);
    } else {
      CloudToast.showErrorCode(errorCode, result.message);
      // After the toast, codes 63301 and 63304 still close the screen with the exit bit.
      if (result.code == 63301 || result.code == 63304) {
        ClubSettingActivity.finishAfterExit(activity);
      }
    }
  }
}
