/*
 * Removes a list of media from the current club behind a cancelable blocking dialog, then reloads
 * the club's media. doInBackground sends the activity's club id and the media list to the shared
 * club media manager. onPostExecute dismisses the dialog before handing the result on, and
 * onStatus toasts any error. onSuccess stops the refresh spinner, shows the release-sharing
 * message only when releaseSharing is true, and reloads with loadClubMedia(true).
 */
package e.a.a.a.a.clubhandlers;

import android.content.DialogInterface;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubMainActivity;

import app.club.ClubMediaManager;
import app.api.request.OperationResult;
import app.util.ResultTask;
import app.toast.CloudToast;
import app.net.task.ApiResult;

import java.util.ArrayList;

public class ClubMainReleaseSharingTask extends ResultTask<OperationResult> {
    public final ClubMainActivity activity;
    public final ArrayList mediaList;
    /**
     * Only decides whether onSuccess shows the release-sharing toast; the removal request is the
     * same either way.
     */
    public final boolean releaseSharing;

    public ClubMainReleaseSharingTask(
            ClubMainActivity activity, ArrayList mediaList, boolean releaseSharing
    ) {
        this.activity = activity;
        this.mediaList = mediaList;
        this.releaseSharing = releaseSharing;
    }

    @Override
    public OperationResult doInBackground(Void... voids) {
        return ClubMediaManager.Holder.INSTANCE.deleteClubContent(this.activity.clubData.clubId, mediaList);
    }

    @Override
    public void onPostExecute(OperationResult unused) {
        this.activity.dismissBlocking(this.activity);
        super.onPostExecute(unused);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.activity.showBlockingDialogInternal(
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
    public void onSuccess(OperationResult operationResult) {
        this.activity.refreshLayout.setRefreshing(false);
        if (releaseSharing) {
            CloudToast.showResource(R.string.club_file_release_sharing_desc, Toast.LENGTH_SHORT);
        }

        activity.loadClubMedia(true);
    }
}
