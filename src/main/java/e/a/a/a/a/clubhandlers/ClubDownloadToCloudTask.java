/*
 * Runs a club content request for a list of media off the UI thread, behind a cancelable blocking
 * dialog. onPreExecute shows the dialog. doInBackground calls the activity's club repository and,
 * on a zero result code, asks the settings store to schedule a server scan tagged
 * "club/DownloadToCloud". onPostExecute removes the dialog before handing the result to the
 * superclass. onStatus toasts the error code and message, and onSuccess passes the result to the
 * shared download-result display.
 */
package e.a.a.a.a.clubhandlers;

import android.content.DialogInterface;

import com.skt.prod.cloud.activities.club.ClubMainActivity;

import app.cloud.serverscan.ServerScanScheduler;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.api.request.OperationResult;
import app.util.ResultTask;
import app.toast.CloudToast;
import app.net.task.ApiResult;
import app.common.CollectionUtil;

import java.util.ArrayList;

public class ClubDownloadToCloudTask extends
        ResultTask<ClubService.ContentPairsFullResult> {
    public final ClubMainActivity activity;
    public final ArrayList mediaList;
    public final long clubId;

    public ClubDownloadToCloudTask(
            ClubMainActivity activity, ArrayList mediaList, long clubId
    ) {
        this.activity = activity;
        this.mediaList = mediaList;
        this.clubId = clubId;
    }

    @Override
    public ClubService.ContentPairsFullResult doInBackground(Void... voids) {
        // The first id comes from the activity's current club data, while the clubId given to the
        // constructor is passed as the third argument, so the two can differ.
        final ClubService.ContentPairsFullResult result = ((ClubServiceImpl) activity.clubRepository).getClubContentList(
                activity.clubData.clubId, mediaList, clubId
        );
        // Only a zero code requests the scan; any other code returns the result unchanged with no
        // scan.
        if (result.result.code == 0) {
            ((ServerScanScheduler) activity.settingsStore).requestScan("club/DownloadToCloud");
        }
        return result;
    }

    @Override
    public void onPostExecute(ClubService.ContentPairsFullResult contentPairsFullResult) {
        // The dialog is dismissed before calling super, so it is already gone whatever the
        // superclass then does with the result.
        this.activity.dismissBlocking(this.activity);
        super.onPostExecute(contentPairsFullResult);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        activity.showBlockingDialogInternal(
                true, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                }, this.activity
        );
    }

    @Override
    public void onStatus(ApiResult apiResult) {
        CloudToast.showErrorCode(apiResult.code, apiResult.message);
    }

    @Override
    public void onSuccess(ClubService.ContentPairsFullResult operationResult) {
        CollectionUtil.showDownloadResult(operationResult);
    }
}
