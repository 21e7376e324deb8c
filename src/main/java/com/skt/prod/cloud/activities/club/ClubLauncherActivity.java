/*
 * Routes the user into the club feature without showing a screen of its own. On the first resume
 * in the foreground, it fetches the user's joined club in the background behind a cancelable
 * blocking dialog. It records the club id in ClubMediaManager, using -1 when there is no club. It
 * then opens the create screen or the main screen, forwarding the optional list of file ids, and
 * finishes. shouldLoadClub limits the fetch to one at a time: onCreate sets it, queuing clears it,
 * and a result that arrives while the activity is not resumed sets it again, so the next onResume
 * fetches again.
 */
package com.skt.prod.cloud.activities.club;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubJoinedClubData;

import app.api.request.OperationResult;
import app.base.activity.BaseActivity;
import app.club.ClubMediaManager;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.common.CollectionUtil;
import app.di.activities.AppComponent;
import app.net.task.ApiResult;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.util.ArrayList;
import java.util.Collection;

public class ClubLauncherActivity extends BaseActivity {

    public boolean shouldLoadClub = false;
    public ClubService clubService;

    /**
     * The extra is added only when the list is not empty; otherwise getSerializableExtra later
     * returns null, and the create or main screen receives null.
     */
    public static void start(Activity activity, ArrayList<Long> fileIds) {
        Intent intent = new Intent(activity, ClubLauncherActivity.class);
        if (!CollectionUtil.isEmpty((Collection) fileIds)) {
            intent.putExtra("extra_add_file_list", fileIds);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.clubService = CollectionUtil.provideClubService(((AppComponent) CloudApplication.getInstance().getPreferences()).storageModule);
        this.shouldLoadClub = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInForeground() && this.shouldLoadClub) {
            // The flag is cleared before the task is queued, so another onResume while the request
            // runs does not start a second request.
            this.shouldLoadClub = false;
            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
            CancelableTask<Void, Void, ClubService.JoinedClubResult> task = new ResultTask() {
                @Override
                public void onStatus(ApiResult apiResult) {
                    int error = apiResult.code;
                    CloudToast.showErrorCode(apiResult.code, apiResult.message);
                    ClubLauncherActivity.this.finish();
                }

                @Override
                public Object doInBackground(Object[] params) {
                    Void[] prams = (Void[]) params;
                    return ((ClubServiceImpl) ClubLauncherActivity.this.clubService).getJoinedClub();
                }

                // Both onPostExecute overloads dismiss the dialog shown in onPreExecute before
                // passing the result to the base class.
                @Override
                public void onPostExecute(Object result) {
                    ClubService.JoinedClubResult joinedClubResult = (ClubService.JoinedClubResult) result;
                    ClubLauncherActivity.this.dismissBlocking(this);
                    super.onPostExecute(joinedClubResult);
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    ClubLauncherActivity.this.showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog cancels the request and closes the launcher as
                            // well.
                            cancel(true);
                            ClubLauncherActivity.this.finish();
                        }
                    }, this);
                }

                @Override
                public void onPostExecute(OperationResult operationResult) {
                    ClubService.JoinedClubResult joinedClubResult = (ClubService.JoinedClubResult) operationResult;
                    ClubLauncherActivity.this.dismissBlocking(this);
                    super.onPostExecute(joinedClubResult);
                }

                @Override
                public void onSuccess(OperationResult operationResult) {
                    ClubService.JoinedClubResult result = (ClubService.JoinedClubResult) operationResult;
                    // A missing club is recorded as club id -1 in ClubMediaManager.
                    if (result.getJoinedClub() != null) {
                        ClubMediaManager.Holder.INSTANCE.updateClubId(result.getJoinedClub().clubId);
                    } else {
                        ClubMediaManager.Holder.INSTANCE.updateClubId(-1L);
                    }

                    // If the activity is not resumed, for example because the user left during the
                    // request, navigation is skipped and the flag is set, so the next onResume
                    // repeats the whole fetch.
                    if (ClubLauncherActivity.this.isResumed()) {
                        ClubJoinedClubData joinedClub = result.getJoinedClub();
                        if (joinedClub == null) {
                            ClubCreateActivity.start(ClubLauncherActivity.this, (ArrayList<Long>) ClubLauncherActivity.this.getIntent().getSerializableExtra("extra_add_file_list"));
                        } else {
                            ClubMainActivity.start(ClubLauncherActivity.this, joinedClub, (ArrayList<Long>) ClubLauncherActivity.this.getIntent().getSerializableExtra("extra_add_file_list"), false);
                        }

                        // The launcher finishes after starting the next screen, so it does not
                        // stay in the back stack.
                        ClubLauncherActivity.this.finish();
                    } else {
                        ClubLauncherActivity.this.shouldLoadClub = true;
                    }
                }
            };
            task.stopAndReturn();
            taskGroup.addTask(task);
        }
    }
}
