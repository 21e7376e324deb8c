/*
 * Shows a club invitation ticket, looked up by a key passed in the launching intent, and lets the
 * user accept or decline it. onCreate reads the key, wires both buttons, and then starts a
 * background load of the ticket. When the ticket arrives, the load fills the club name,
 * description and image, and it stores ticketId and clubId, which the accept, decline and
 * profile-edit paths read later. Each network call runs as a ResultTask behind a blocking dialog
 * and is registered in this activity's TaskRegistry group, so onDestroy can cancel all of them.
 * Accepting leads to the club profile edit screen, and returning from that screen opens the club
 * launcher.
 */
package com.skt.prod.cloud.activities.club;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.imageview.CircleImageView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.api.request.OperationResult;
import app.base.activity.ToolbarBaseActivity;
import app.club.ClubMediaManager;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.cloud.launch.CloudLaunchManager;
import app.content.model.ClubTicket;
import app.base.AppContext;
import app.di.activities.AppComponent;
import app.helper.ClubHelper;
import app.net.task.ApiResult;
import app.startup.BaseCloudApplication;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util.ResultTask;
import app.util2.Logger;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import e.a.a.a.a.h.clubimage.JoinedClubImageTask;

/**
 * 클럽 초대 티켓을 보여주고 초대 수락 또는 거부를 처리하는 화면.
 */
public class ClubTicketActivity extends ToolbarBaseActivity {
    /**
     * Log tag passed to Logger for the error messages in onCreate.
     */
    private static final String TAG = "ClubTicketActivity";

    /**
     * Intent and bundle extra names. onCreate reads only the key extra, and start copies only the
     * key.
     */
    private static final String EXTRA_CLUB_TICKET_KEY = "extra_club_ticket_key";
    private static final String EXTRA_CLUB_TICKET_MESSAGE = "extra_club_ticket_message";

    /**
     * Matched in onActivityResult to recognise the return from the profile edit screen.
     */
    private static final int REQUEST_CODE_PROFILE_EDIT = 1;

    /**
     * Obtained in onCreate from the app component's provider. The tasks below cast it to
     * ClubServiceImpl.
     */
    public ClubService clubService;

    /**
     * Set only in the ticket load's onSuccess. Until then both hold Java's default 0.
     */
    public long ticketId;
    public long clubId;
    /**
     * Kept as fields because the load task's onSuccess fills these views after onCreate has
     * returned.
     */
    public CircleImageView clubImageView;
    public TextView clubNameView;
    public TextView descriptionView;

    /**
     * Writes the key and the message into the given bundle under this activity's extra names;
     * start reads the key back from such a bundle.
     */
    public static void putTicketExtras(Bundle bundle,
                                       String ticketKey,
                                       String ticketMessage) {
        bundle.putString(EXTRA_CLUB_TICKET_KEY, ticketKey);
        bundle.putString(EXTRA_CLUB_TICKET_MESSAGE, ticketMessage);
    }

    /**
     * 클럽 프로필 설정 페이지로 이동.
     */
    public final void launchProfileEdit(){
        // Returns without launching anything when CloudLaunchManager reports the app is not in the
        // foreground.
        if(!CloudLaunchManager.instance.isForeground()) return;
        // Passes the clubId taken from the loaded ticket. The result returns through
        // onActivityResult with REQUEST_CODE_PROFILE_EDIT.
        ClubUserProfileEditActivity.startForResult(this, REQUEST_CODE_PROFILE_EDIT, clubId, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code from the profile edit, including a cancel, opens the club launcher and
        // closes this screen. Other request codes go to super.
        if (requestCode == REQUEST_CODE_PROFILE_EDIT) {
            ClubLauncherActivity.start(ClubTicketActivity.this, null);
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With no intent or no ticket key there is nothing to load, so the screen closes at once
        // after logging.
        if(intent == null) {
            if (Logger.isLoggable(Log.ERROR)) Logger.error(TAG, "Intent must not be null!");
            finish();
            return;
        }
        final String ticketKey = intent.getStringExtra(EXTRA_CLUB_TICKET_KEY);
        if(ticketKey == null) {
            if (Logger.isLoggable(Log.ERROR)) Logger.error(TAG, "Invalid club ticket key.");
            finish();
            return;
        }

        // The provider is read before any task below runs, so doInBackground never sees a null
        // clubService.
        final AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
        clubService = component.clubServiceProvider.get();

        TActionBar toolbar = getTActionBar();
        toolbar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
        final BaseCloudApplication application = (BaseCloudApplication) AppContext.application;
        toolbar.setTitleText(application.getString(R.string.club_invite));
        // The close button only finishes. Running tasks are cancelled later by onDestroy.
        toolbar.setLeftImageButton(R.drawable.appbar_btn_close_black_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent and then attached through the base class's
        // addContentViewDefault.
        View rootView = inflater.inflate(R.layout.view_club_ticket, null, false);
        addContentViewDefault(rootView);

        clubImageView = (CircleImageView) rootView.findViewById(R.id.civ_club_profile);
        clubNameView = (TextView) rootView.findViewById(R.id.tv_club_name);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_club_ticket_description);

        // 초대 거부
        TextView declineButton = (TextView) rootView.findViewById(R.id.tv_club_reject_ticket);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StatManager) CloudApplication.getInstance().getStatApi()).sendEvent(getScreenName(), "deny", "tap");

                // The group is keyed by this activity, so adding the task lets onDestroy cancel
                // it.
                TaskRegistry.TaskGroup requestTaskGroup = TaskRegistry.getOrCreateGroup(ClubTicketActivity.this);
                CancelableTask<Void, Void, OperationResult> task = new ResultTask<OperationResult>() {
                    @Override
                    public void onSuccess(OperationResult result) {
                        // A successful decline closes the screen.
                        finish();
                    }

                    @Override
                    public void onStatus(ApiResult status) {
                        int statusCode = status.code;
                        // Any failed decline shows an error toast with the status code and
                        // message, and the screen stays open so the user can retry.
                        CloudToast.showErrorCode(status.code, status.message);
                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // Cancelling the blocking dialog cancels this task, but the screen stays
                        // open.
                        showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancel(true);
                            }
                        }, ClubTicketActivity.this);
                    }

                    @Override
                    public void onPostExecute(OperationResult operationResult) {
                        // The dialog is dismissed before super.onPostExecute, so it closes
                        // whatever the result is.
                        dismissBlocking(ClubTicketActivity.this);
                        super.onPostExecute(operationResult);
                    }

                    @Override
                    public OperationResult doInBackground(Void... params) {
                        ClubService instance = clubService;
                        // Sends the ticketId stored by the ticket load.
                        return ((ClubServiceImpl) instance).getClubContent(ticketId);
                    }
                };
                // Started first and then registered, so onDestroy can cancel it while it runs.
                task.executeDefault();
                requestTaskGroup.addTask(task);
            }
        });

        // 초대 수락
        TextView acceptButton = (TextView) rootView.findViewById(R.id.tv_club_accept_ticket);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StatManager) CloudApplication.getInstance().getStatApi()).sendEvent(getScreenName(), "accept", "tap");

                TaskRegistry.TaskGroup requestTaskGroup = TaskRegistry.getOrCreateGroup(ClubTicketActivity.this);
                CancelableTask<Void, Void, OperationResult> task = new ResultTask<OperationResult>() {
                    @Override
                    public void onSuccess(OperationResult result) {
                        // A successful accept moves on to profile edit, which itself checks that
                        // the app is in the foreground.
                        launchProfileEdit();
                    }

                    @Override
                    public void onStatus(ApiResult status) {
                        int statusCode = status.code;
                        // 63406 and 63408 each show their own guide and keep the screen open.
                        // 63407 shows the club_invite_already_desc toast, opens the club launcher
                        // and finishes. 63401 and 63402 show the invalid-invite dialog. Any other
                        // code shows an error toast.
                        if(statusCode == 63406){
                            ClubHelper.showSignUpGuide(ClubTicketActivity.this);
                        }else if(statusCode == 63408){
                            ClubHelper.showPointShortageGuide(ClubTicketActivity.this);
                        }else if(statusCode == 63407){
                            CloudToast.showResource(R.string.club_invite_already_desc, Toast.LENGTH_SHORT);
                            ClubLauncherActivity.start(ClubTicketActivity.this, null);
                            finish();
                        } else if (statusCode == 63402
                                || statusCode == 63401) {
                            TaskRegistry.TaskGroup requestTaskGroup = TaskRegistry.getOrCreateGroup(ClubTicketActivity.this);
                            // The dialog closes the activity from its callback. It is added to the
                            // task group so onDestroy cancels it along with the tasks.
                            CancelableDialog dialog = CloudDialog.showTextMessage(ClubTicketActivity.this,
                                    "", CloudApplication.getInstance().getString(R.string.club_invite_invalid_desc), new ProgressCallback() {
                                        @Override
                                        public void onProgress(int value) {
                                            finish();
                                        }
                                    });
                            requestTaskGroup.addTask(dialog);
                            dialog.showDialog();
                        }  else {
                            CloudToast.showErrorCode(status.code, status.message);
                        }
                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // Same cancel behaviour as the decline dialog: only the task is cancelled.
                        showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancel(true);
                            }
                        }, ClubTicketActivity.this);
                    }

                    @Override
                    public void onPostExecute(OperationResult operationResult) {
                        dismissBlocking(ClubTicketActivity.this);
                        super.onPostExecute(operationResult);
                    }

                    @Override
                    public OperationResult doInBackground(Void... params) {
                        // Accept goes through the ClubMediaManager singleton rather than
                        // clubService, using the ticketId stored by the load.
                        return ClubMediaManager.instance.acceptTicket(ticketId);
                    }
                };
                task.executeDefault();
                requestTaskGroup.addTask(task);
            }
        });

        // The ticket load starts as soon as the buttons are wired, and its blocking dialog covers
        // them until it completes.
        TaskRegistry.TaskGroup requestTaskGroup = TaskRegistry.getOrCreateGroup(ClubTicketActivity.this);
        CancelableTask<Void, Void, ClubService.TicketResult> task = new ResultTask<ClubService.TicketResult>() {
            @Override
            public void onSuccess(ClubService.TicketResult result) {
                ClubTicket ticket = result.getTicket();
                // A success with no ticket leaves the views empty and ticketId and clubId at 0.
                if (ticket == null) {
                    return;
                }
                clubNameView.setText(ticket.title);
                // The format string receives the leader nickname first and the ticket title
                // second.
                descriptionView.setText(String.format(CloudApplication.getInstance().getString(R.string.club_invite_from_to_format_and), ticket.leaderNickname, ticket.title));

                // clubId is read later by launchProfileEdit.
                ticketId = ticket.ticketId; // 이후 거부 및 수락 작업에서 사용될것
                clubId = ticket.clubId;

                // 프로필 이미지 세팅
                TaskRegistry.TaskGroup requestTaskGroup = TaskRegistry.getOrCreateGroup(ClubTicketActivity.this);
                // The club image is loaded by JoinedClubImageTask straight into clubImageView and
                // is registered in the same group, so onDestroy cancels it too.
                CancelableTask<Void, Void, Bitmap> task = new JoinedClubImageTask(clubImageView, ticket);
                task.executeDefault();
                requestTaskGroup.addTask(task);
            }

            @Override
            public void onStatus(ApiResult status) {
                int statusCode = status.code;
                // 63401 and 63402 show a titled invalid-invite dialog that finishes the screen
                // from its callback. Any other failure shows an error toast and finishes right
                // away, because without a ticket neither button can act.
                switch (statusCode) {
                    case 63401:
                    case 63402:
                        CloudDialog.showTitledMessageWithListener(
                                ClubTicketActivity.this, 0, R.string.club_invite_invalid_desc,
                                new ProgressCallback() {
                                    @Override
                                    public void onProgress(int value) {
                                        finish();
                                    }
                                }).show();
                        break;
                    default:
                        CloudToast.showErrorCode(status.code, status.message);
                        finish();
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Unlike the accept and decline dialogs, cancelling this load also finishes the
                // activity, since nothing would be shown.
                showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                        finish();
                    }
                }, ClubTicketActivity.this);
            }

            @Override
            public ClubService.TicketResult doInBackground(Void... params) {
                ClubService instance = clubService;
                // Looks the ticket up by the key read from the intent in onCreate.
                return ((ClubServiceImpl) instance).getTicketByKey(ticketKey);
            }

            @Override
            public void onPostExecute(ClubService.TicketResult ticketResult) {
                // Dismissed before super.onPostExecute, as in the two button tasks.
                dismissBlocking(ClubTicketActivity.this);
                super.onPostExecute(ticketResult);
            }
        };
        task.executeDefault();
        requestTaskGroup.addTask(task);
    }

    @Override
    public void onDestroy() {
        // Cancels every task and dialog registered under this activity before super.onDestroy
        // runs.
        TaskRegistry.cancelTasks(this);
        TaskRegistry.cancelTasks(this);
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        // Also used as the statistics category for the accept and deny tap events.
        return "club.setting.invitation";
    }

    /**
     * @param activity activity
     * @param bundle extra data to pass activity.
     */
    public static void start(Context activity, Bundle bundle){
        // The intent is built with the application context but started from the given context.
        // Only the key is copied from the bundle, so the bundle must not be null.
        final Context context = activity.getApplicationContext();
        Intent launch = new Intent(context, ClubTicketActivity.class);

        String key = bundle.getString(EXTRA_CLUB_TICKET_KEY);
        launch.putExtra(EXTRA_CLUB_TICKET_KEY, key);

        activity.startActivity(launch);
    }
}
