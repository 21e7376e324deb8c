/*
 * Handles the answer to the advertising-message consent popup: a result of 1 counts as acceptance,
 * and any other value counts as "later". It logs a tap event first. It then adds a task to the
 * activity's task group that blocks the screen, sends the single setting to the server in the
 * background, and afterwards marks the dialog as shown and moves to the next popup. onSuccess
 * stores enabled state 1 and shows an agree or disagree toast with today's date, while onStatus
 * stores 0 and shows the update-fail message.
 */
package app.callback;

import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;

import app.api.request.OperationResult;
import app.net.task.ApiResult;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.util2.DateTimeUtils;
import app.util3.CancelableTask;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;

import java.util.Collections;

public class AdPopupCallback implements ProgressCallback {

  public final HomeGMActivity activity;

  public AdPopupCallback(HomeGMActivity target) {
    this.activity = target;
  }

  @Override
  public void onProgress(int result) {
    // Only the value 1 counts as agreement, so 0 or 2 both send false for RECEIVE_ADVERTISING_MSG
    // and log adpop.later.
    boolean agreed = result == 1;

    ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(
        "home", agreed ? "adpop.accept" : "adpop.later", "tap");

    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(activity);

    CancelableTask<Void, Void, OperationResult> task = new ResultTask<OperationResult>() {

      @Override
      public void onPreExecute() {
        super.onPreExecute();
        activity.showBlocking(activity);
      }

      @Override
      public OperationResult doInBackground(Void... params) {
        return ((ApiClientImpl) activity.apiClient).updateSettings(Collections.singletonList(
            new ApiClient.Setting("RECEIVE_ADVERTISING_MSG", agreed)));
      }

      @Override
      public void onPostExecute(OperationResult result) {
        super.onPostExecute(result);

        // The shown flag is set in onPostExecute rather than in onSuccess, so recording it does
        // not depend on onSuccess being reached.
        activity.dismissBlocking(activity);

        ((CloudPreferenceManager) activity.preferences).setAdvertisingMessageAcceptanceDialogShown(true);

        activity.showNextPopup();
      }

      @Override
      public void onStatus(ApiResult result) {
        int statusCode = result.code;
        ((CloudPreferenceManager) activity.preferences).setAdvertisingMessageAcceptanceEnabled(0);
        CloudToast.showResource(R.string.advertising_update_fail_desc_and, Toast.LENGTH_SHORT);
      }

      @Override
      public void onSuccess(OperationResult result) {
        ((CloudPreferenceManager) activity.preferences).setAdvertisingMessageAcceptanceEnabled(1);
        String formatted = activity.getString(R.string.cal_yyyy_mm_dd_and);
        // The date pattern comes from a string resource and is passed as the format argument of
        // the agree or disagree message.
        CloudToast.showToast(activity.getString(
            agreed ? R.string.notification_event_agree_and : R.string.notification_event_disagree_and,
            ((DateTimeUtils) null).format(System.currentTimeMillis(), formatted)), Toast.LENGTH_SHORT);
      }
    };
    task.stopAndReturn();
    group.addTask(task);
  }
}
