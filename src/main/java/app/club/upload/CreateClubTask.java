/*
 * Background task that loads the joined club and decides what to do with the selected ids.
 * onPreExecute shows a cancelable blocking dialog on the host, doInBackground calls getJoinedClub
 * on the store, and onPostExecute dismisses the dialog before the superclass delivers the result.
 * onSuccess records the club id in ClubMediaManager and then branches. With no club, it reports
 * 63301 and asks whether to create one. With a club and ids, it queues a ClubAddTask, and with a
 * club but no ids it reports 100004. Dialogs and follow-up tasks go into the host's TaskRegistry
 * group.
 */
package app.club.upload;

import android.content.DialogInterface;

import app.api.ResultListener;
import app.api.request.OperationResult;
import app.base.activity.BaseActivity;
import app.club.ClubMediaManager;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.common.CollectionUtil;
import app.net.task.ApiResult;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util.ResultTask;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.ClubJoinedClubData;

import java.util.ArrayList;
import java.util.Collection;

public final class CreateClubTask extends ResultTask {
    public final ResultListener listener;
    public final BaseActivity host;
    public final ClubService store;
    /**
     * These ids go either to ClubAddTask or to the club creation screen; an empty list combined
     * with an existing club ends with code 100004.
     */
    public final ArrayList ids;

    public CreateClubTask(BaseActivity host, ClubService store, ResultListener listener, ArrayList ids) {
        super();
        this.host = host;
        this.store = store;
        this.listener = listener;
        this.ids = ids;
    }

    @Override
    public void onStatus(ApiResult error) {
        CloudToast.showErrorCode(error.code, error.message);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Cancelling the blocking dialog calls cancel(true) on this task, so backing out of the
        // dialog abandons the lookup.
        this.host.showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CreateClubTask.this.cancel(true);
            }
        }, this.host);
    }

    @Override
    public void onPostExecute(Object result) {
        // Both onPostExecute overloads dismiss the blocking dialog first and then pass the result,
        // cast to JoinedClubResult, to the superclass; a result of another type fails the cast.
        ClubService.JoinedClubResult joinedResult = (ClubService.JoinedClubResult) result;
        this.host.dismissBlocking(this.host);
        super.onPostExecute(joinedResult);
    }

    @Override
    public void onPostExecute(OperationResult result) {
        ClubService.JoinedClubResult joinedResult = (ClubService.JoinedClubResult) result;
        this.host.dismissBlocking(this.host);
        super.onPostExecute(joinedResult);
    }

    @Override
    public void onSuccess(OperationResult result) {
        ClubJoinedClubData joinedClub = ((ClubService.JoinedClubResult) result).getJoinedClub();
        // With no joined club the stored id becomes -1, so an id from an earlier lookup is
        // overwritten either way.
        if (joinedClub != null) {
            ClubMediaManager.Holder.INSTANCE.updateClubId(joinedClub.clubId);
        } else {
            ClubMediaManager.Holder.INSTANCE.updateClubId(-1L);
        }

        if (joinedClub == null) {
            // No joined club yet: ask whether to create one
            this.listener.onCode(63301);
            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this.host);
            CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(this.host);
            builder.setBodyMode(100);
            CloudDialog.DialogBuilder messageBuilder = builder.setMessageRes(R.string.club_create_question);
            messageBuilder.setPositiveButtonRes(R.string.common_yes, null);
            messageBuilder.setNegativeButton(R.string.common_no, null);
            // When the dialog is dismissed, ClubCreateConfirmHandler takes over and opens the
            // creation screen only when it receives 1.
            messageBuilder.dismissListener = new ClubCreateConfirmHandler(this);
            CancelableDialog dialog = messageBuilder.build();
            group.addTask(dialog);
            dialog.showDialog();
        } else if (!CollectionUtil.isEmpty((Collection) this.ids)) {
            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this.host);
            // The ClubAddTask receives this task as its owner, which gives it access to the public
            // host, store, listener and ids fields, along with the joined club.
            ClubAddTask clubAddTask = new ClubAddTask(this, joinedClub);
            clubAddTask.stopAndReturn();
            group.addTask(clubAddTask);
        } else {
            this.listener.onCode(100004);
        }

    }

    @Override
    public Object doInBackground(Object[] params) {
        // The store must be a ClubServiceImpl; any other ClubService passed to the constructor
        // fails here with ClassCastException.
        return ((ClubServiceImpl) this.store).getJoinedClub();
    }
}
