/*
 * Uploads the presenter's selected ids to a club in the background and reports how it went.
 * onPreExecute shows a cancelable blocking dialog whose cancel listener cancels this task.
 * doInBackground passes the club id and the presenter's ids to the media manager. onPostExecute
 * dismisses the dialog before handing the result to the base class. Both onSuccess and onErrorCode
 * show a toast and then notify the presenter's listener.
 */
package app.club.upload;

import android.content.DialogInterface;
import android.widget.Toast;

import app.api.request.OperationResult;
import app.club.ClubMediaManager;
import app.club.api.ClubService;
import androidx.core.util.Pair;
import app.toast.CloudToast;
import app.util.ResultTask;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.ClubJoinedClubData;

import java.util.ArrayList;

public class ClubAddTask extends ResultTask {

    public final CreateClubTask presenter;
    public final ClubJoinedClubData clubData;

    public ClubAddTask(CreateClubTask presenter, ClubJoinedClubData clubData) {
        this.presenter = presenter;
        this.clubData = clubData;
    }

    @Override
    public void onSuccess(OperationResult result) {
        // The cast assumes the result is a ContentPairsResult; any other type throws
        // ClassCastException.
        ClubService.ContentPairsResult response = (ClubService.ContentPairsResult) result;
        ArrayList<Long> resultArray = new ArrayList();
        // Each pair holds an id and a per-item code, and only ids whose code is 0 are collected,
        // so the listener never receives an item that failed.
        for (Pair<Long, Integer> pair : response.getResults()) {
            if (pair.second == 0) {
                resultArray.add(pair.first);
            }
        }
        // With exactly one item, its own code picks the toast, and 63503 is handled like 0 and
        // shows the completion message. With several items, the first-page and last-page flags
        // choose between the two failure messages and completion.
        if (response.getResults().size() == 1) {
            int err = response.getResults().get(0).second;
            if (err != 0 && err != 63503) {
                CloudToast.showErrorCode(err, null);
            } else {
                CloudToast.showResource(R.string.club_add_complete_desc, Toast.LENGTH_SHORT);
            }
        } else if (!response.getFirstPage()) {
            int resource = R.string.club_fail_upload_desc;
            CloudToast.showResource(resource, Toast.LENGTH_SHORT);
        } else if (response.getLastPage()) {
            CloudToast.showResource(R.string.club_fail_upload_exception_desc, Toast.LENGTH_SHORT);
        } else {
            int resource = R.string.club_add_complete_desc;
            CloudToast.showResource(resource, Toast.LENGTH_SHORT);
        }
        presenter.listener.onData(resultArray);
    }

    @Override
    public Object doInBackground(Object[] params) {
        return ClubMediaManager.INSTANCE.uploadMedia(clubData.clubId, presenter.ids);
    }

    @Override
    public void onErrorCode(int errorCode) {
        CloudToast.showErrorCode(errorCode, null);
        presenter.listener.onCode(errorCode);
    }

    @Override
    public void onPostExecute(OperationResult result) {
        // The blocking dialog is dismissed first so it closes before the base class handles the
        // result.
        presenter.host.dismissBlocking(presenter.host);
        super.onPostExecute(result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        presenter.host.showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                ClubAddTask.this.cancel(true);
            }
        }, presenter.host);
    }
}
