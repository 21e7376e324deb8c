/*
 * Shows a shared-folder invitation identified by a ticket key and lets the user accept or reject
 * it. onCreate reads the key, builds the share API, sets up the action bar and layout, wires the
 * two buttons and starts TicketTask to load the invitation details. Each button tap logs a stat
 * event, then starts a background task and adds it to the activity's TaskRegistry group. Accepting
 * fetches a time range and opens ShareContentActivity with it, while rejecting calls the reject
 * API. The caller receives result 101 after a successful accept, and 100 after a reject or when an
 * accept hits an invalid-invitation status.
 */
package com.skt.prod.cloud.activities.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.base.activity.ToolbarBaseActivity;
import app.ui.base.list.BaseFragment;
import app.ui.dialog.CloudDialog;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.di.activities.AppComponent;
import app.api.UserApiProvider;
import app.api.request.OperationResult;
import app.net.task.ApiResult;
import app.util2.Logger;
import app.util3.CancelableDialog;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import app.share.api.ShareResults;
import app.share.api.ShareFolderApi;

import androidx.core.content.ContextCompat;

public class FolderTicketActivity extends ToolbarBaseActivity {

    /**
     * Copies every extra, so callers put the ticket key in the bundle with putShareTicketKey.
     */
    public static void start(final Context context, final Bundle extras) {
        Intent intent = new Intent(context.getApplicationContext(), FolderTicketActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    private static final String EXTRA_SHARE_TICKET_KEY = "extra_share_ticket_key";

    /**
     * Launches for a result from a fragment, which then receives 101 or 100 depending on how the
     * invitation was answered.
     */
    public static void startForTicket(final BaseFragment fragment, final String ticketKey, int requestCode) {
        Intent i = new Intent(fragment.getContext(), FolderTicketActivity.class);
        i.putExtra(EXTRA_SHARE_TICKET_KEY, ticketKey);
        fragment.startActivityForResult(i, requestCode);
    }

    public static void putShareTicketKey(Bundle bundle, String shareTicketKey) {
        bundle.putString(EXTRA_SHARE_TICKET_KEY, shareTicketKey);
    }

    public TextView folderNameView;
    public TextView descriptionView;
    /**
     * Built in onCreate; every task casts it to ShareFolderApi before calling it.
     */
    public ShareResults ticketService;
    public TicketTask ticketTask;
    /**
     * Filled from the invitation details when TicketTask gets result code 0.
     */
    public long folderId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("FolderTicketActivity", "Intent must not be null!");
            }
            finish();
            return;
        }
        final String ticketKey = intent.getStringExtra(EXTRA_SHARE_TICKET_KEY);
        if (ticketKey == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("FolderTicketActivity", "Invalid share ticket key.");
            }
            finish();
            return;
        }
        // The share API is created from the storage module of the application component, the same
        // object DownloadToCloudActivity uses.
        ticketService = UserApiProvider.provideUserApi(((AppComponent) CloudApplication.getInstance()
                .getPreferences()).storageModule);

        final TActionBar actionBar = getTActionBar();
        actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
        actionBar.setTitleText(getString(R.string.share_invitation_folder));
        // The close button finishes without answering the invitation, so no result code is set.
        actionBar.setLeftImageButton(R.drawable.appbar_btn_close_black_selector,
                new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        finish();
                    }
                });

        final View contentView = LayoutInflater.from(this)
                .inflate(R.layout.activity_folder_ticket, null);
        addContentViewDefault(contentView);

        folderNameView = (TextView) contentView
                .findViewById(R.id.tv_activity_folder_ticket_folder_name);
        descriptionView = (TextView) contentView
                .findViewById(R.id.tv_activity_folder_ticket_description);

        // The listeners are static nested classes, so they receive the activity and ticket key
        // explicitly and pass them on to their tasks.
        contentView.findViewById(R.id.btn_activity_folder_ticket_reject)
                .setOnClickListener(new DenyListener(this, ticketKey));
        contentView.findViewById(R.id.btn_activity_folder_ticket_accept)
                .setOnClickListener(new AcceptListener(this, ticketKey));

        // Invitation details load once per creation; the task is kept in a field so onDestroy can
        // cancel it.
        ticketTask = new TicketTask(ticketKey);
        ticketTask.executeDefault();
    }

    @Override
    public void onDestroy() {
        // Only the details task is cancelled here; accept and reject tasks are held by the
        // TaskRegistry group instead.
        if (ticketTask != null)
            ticketTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        // Also used as the stat category for the accept and reject tap events.
        return "folder.invitation";
    }

    /**
     * Handles the accept button; each tap creates and runs a new AcceptTask.
     */
    public static class AcceptListener implements View.OnClickListener {

        public final FolderTicketActivity activity;
        public final String ticketKey;

        public AcceptListener(final FolderTicketActivity activity, final String ticketKey) {
            super();
            this.activity = activity;
            this.ticketKey = ticketKey;
        }

        @Override
        public void onClick(final View v) {
            ((StatManager) CloudApplication.getInstance()
                    .getNetworkService())
                    .sendEvent(activity.getScreenName(), "accept", "tap");
            // The group is fetched for this activity before the task starts and receives the task
            // right after executeDefault.
            final TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(activity);
            final AcceptTask task = new AcceptTask(this);
            task.executeDefault();
            group.addTask(task);
        }
    }

    /**
     * Fetches the invitation's time range with the ticket key in the background and uses it to
     * open the shared content.
     */
    public static class AcceptTask extends ResultTask<ShareResults.ShareTimeRangeResult> {

        public final AcceptListener acceptListener;

        public AcceptTask(final AcceptListener acceptListener) {
            super();
            this.acceptListener = acceptListener;
        }

        @Override
        public ShareResults.ShareTimeRangeResult doInBackground(final Void... params) {
            // The cast relies on ticketService being a ShareFolderApi, as built in onCreate.
            return ((ShareFolderApi) acceptListener.activity.ticketService).getShareTimeRange(acceptListener.ticketKey);
        }

        @Override
        public void onPostExecute(final ShareResults.ShareTimeRangeResult shareTimeRangeResult) {
            acceptListener.activity.dismissBlocking(acceptListener.activity);
            super.onPostExecute(shareTimeRangeResult);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The blocking dialog's cancel action only cancels this task; the activity stays open.
            acceptListener.activity.showBlockingDialogInternal(true, false,
                    new AcceptCancelListener(this), acceptListener.activity);
        }

        @Override
        public void onSuccess(final ShareResults.ShareTimeRangeResult shareTimeRangeResult) {
            // The result is set before finish so the caller sees 101, and the content screen is
            // then started from the finishing activity with the range and label.
            acceptListener.activity.setResult(101);
            acceptListener.activity.finish();
            FolderTicketActivity.openShareContent(acceptListener.activity,
                    shareTimeRangeResult.getStartTime(), shareTimeRangeResult.getEndTime(),
                    shareTimeRangeResult.getLabel());
        }

        @Override
        public void onStatus(final ApiResult status) {
            // Three outcomes: 63105 shows an error and closes the screen without a result code;
            // the grouped codes show the invalid-invitation dialog; any other code shows an error
            // toast and leaves the screen open.
            switch (status.code) {
                case 63105: {
                    CloudToast.showErrorCode(status.code, status.message);
                    acceptListener.activity.finish();
                    return;
                }
                // the invitation is no longer valid
                case 63202:
                case 63201:
                case 51305:
                case 63101: {
                    final TaskRegistry.TaskGroup group = TaskRegistry
                            .getOrCreateGroup(acceptListener.activity);
                    final CancelableDialog dialog = CloudDialog.showTextMessage(
                            acceptListener.activity, "",
                            acceptListener.activity.getString(R.string.club_invite_folder_invalid_desc),
                            new AcceptInvalidCallback(this));
                    // The dialog is registered in the activity's task group before it is shown;
                    // its callback then sets result 100 and finishes.
                    group.addTask(dialog);
                    dialog.showDialog();
                    return;
                }
                default: {
                    CloudToast.showErrorCode(status.code, status.message);
                    return;
                }
            }
        }

        /**
         * Links the blocking dialog's cancel to this task.
         */
        public static class AcceptCancelListener implements DialogInterface.OnCancelListener {

            public final AcceptTask acceptTask;

            public AcceptCancelListener(final AcceptTask acceptTask) {
                super();
                this.acceptTask = acceptTask;
            }

            @Override
            public void onCancel(final DialogInterface dialog) {
                acceptTask.cancel(true);
            }
        }

        /**
         * Ignores the progress value: any callback marks the invitation as handled with result 100
         * and closes the activity.
         */
        public static class AcceptInvalidCallback implements ProgressCallback {

            public final AcceptTask acceptTask;

            public AcceptInvalidCallback(final AcceptTask acceptTask) {
                super();
                this.acceptTask = acceptTask;
            }

            @Override
            public void onProgress(final int progress) {
                acceptTask.acceptListener.activity.setResult(100);
                acceptTask.acceptListener.activity.finish();
            }
        }
    }

    /**
     * Handles the reject button the same way AcceptListener handles accept, but runs a DenyTask
     * and logs a deny event.
     */
    public static class DenyListener implements View.OnClickListener {

        public final FolderTicketActivity activity;
        public final String ticketKey;

        public DenyListener(final FolderTicketActivity activity, final String ticketKey) {
            super();
            this.activity = activity;
            this.ticketKey = ticketKey;
        }

        @Override
        public void onClick(final View v) {
            ((StatManager) CloudApplication.getInstance()
                    .getNetworkService())
                    .sendEvent(activity.getScreenName(), "deny", "tap");
            final TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(activity);
            final DenyTask task = new DenyTask(this);
            task.executeDefault();
            group.addTask(task);
        }
    }

    /**
     * Rejects the invitation in the background; success sets result 100 and finishes, while a
     * failure only shows a toast.
     */
    public static class DenyTask extends ResultTask<OperationResult> {

        public final DenyListener denyListener;

        public DenyTask(final DenyListener denyListener) {
            super();
            this.denyListener = denyListener;
        }

        @Override
        public OperationResult doInBackground(final Void... params) {
            // The cast relies on ticketService being a ShareFolderApi, as built in onCreate.
            return ((ShareFolderApi) denyListener.activity.ticketService).rejectShareTicket(denyListener.ticketKey);
        }

        @Override
        public void onPostExecute(final OperationResult operationResult) {
            denyListener.activity.dismissBlocking(denyListener.activity);
            super.onPostExecute(operationResult);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // As for accept, cancelling the blocking dialog cancels only the task.
            denyListener.activity.showBlockingDialogInternal(true, false, new DenyCancelListener(this),
                    denyListener.activity);
        }

        @Override
        public void onStatus(final ApiResult status) {
            // The activity stays open after a failed reject, so the user can try again.
            CloudToast.showErrorCode(status.code, status.message);
        }

        @Override
        public void onSuccess(final OperationResult operationResult) {
            denyListener.activity.setResult(100);
            denyListener.activity.finish();
        }

        /**
         * Links the blocking dialog's cancel to this task.
         */
        public static class DenyCancelListener implements DialogInterface.OnCancelListener {

            public final DenyTask denyTask;

            public DenyCancelListener(final DenyTask denyTask) {
                super();
                this.denyTask = denyTask;
            }

            @Override
            public void onCancel(final DialogInterface dialog) {
                denyTask.cancel(true);
            }
        }
    }

    /**
     * An inner class, so it reads ticketService and fills the activity's views and folderId
     * directly.
     */
    public class TicketTask extends ResultTask<ShareResults.ShareInfoResult> {

        public final String ticketKey;

        public TicketTask(String ticketKey) {
            super();
            this.ticketKey = ticketKey;
        }

        @Override
        public ShareResults.ShareInfoResult doInBackground(final Void... params) {
            return ((ShareFolderApi) ticketService).getShareTicketInfo(ticketKey);
        }

        @Override
        public void onPostExecute(final ShareResults.ShareInfoResult result) {
            // After dismissing the dialog and calling super, it branches on the result code
            // itself.
            dismissBlocking(FolderTicketActivity.this);
            super.onPostExecute(result);

            final ApiResult r = result.result;
            switch (r.code) {
                case 0: {
                    // The name view gets the folder URL value; the description format gets the
                    // folder name and then the URL as its two arguments.
                    folderNameView.setText(result.getFolderUrl());
                    descriptionView.setText(String.format(getString(
                                    R.string.club_invite_folder_from_to_format_and),
                            result.getFolderName(), result.getFolderUrl()));

                    folderId = result.getFolderId();
                    break;
                }
                // the invitation is no longer valid
                case 51305:
                case 51701:
                case 63201:
                case 63101: {
                    // For the grouped invalid-invitation codes, a titled message with title 0 is
                    // shown and its callback finishes without setting a result code.
                    CloudDialog
                            .showTitledMessageWithListener(FolderTicketActivity.this, 0,
                                    R.string.club_invite_folder_invalid_desc, new ProgressCallback() {
                                        @Override
                                        public void onProgress(final int progress) {
                                            finish();
                                        }
                                    }).show();
                    break;
                }
                default: {
                    // Unknown codes show the server's error and close the screen, since there is
                    // nothing to display.
                    CloudToast.showErrorCode(r.code, r.message);
                    finish();
                    break;
                }
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Unlike the accept and reject dialogs, cancelling this one also finishes the
            // activity, since there are no details to show.
            showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    TicketTask.this.cancel(true);
                    finish();
                }
            }, FolderTicketActivity.this);
        }
    }

    /**
     * A static entry point so the static AcceptTask can reach the instance method that opens the
     * content screen.
     */
    public static void openShareContent(FolderTicketActivity activity,
                                        long startTime,
                                        long endTime,
                                        String label) {
        activity.launchShareContent(startTime, endTime, label);
    }

    /**
     * Opens ShareContentActivity through startShareFolder, passing the accepted range's start
     * time, end time and label.
     */
    public final void launchShareContent(long startTime,
                                         long endTime,
                                         String label) {
        ShareContentActivity.startShareFolder(this, startTime, endTime, label);
    }
}
