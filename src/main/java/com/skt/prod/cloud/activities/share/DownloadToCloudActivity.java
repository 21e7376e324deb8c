/*
 * Saves the content behind a share link into a folder the user picks. onCreate reads the link key
 * from the intent, builds the file API and scan trigger from the application component, and opens
 * the folder picker with request code 0. onActivityResult takes the chosen folder and runs a
 * background task that asks the server to save the link there; on result code 0 it also requests a
 * server scan. On success it goes to the folder at once if the activity is resumed, or sets
 * downloadComplete so onResume does it later. A missing intent, key, picker result or folder ends
 * the activity.
 */
package com.skt.prod.cloud.activities.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;

import app.base.activity.BaseActivity;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.di.activities.AppComponent;
import app.api.request.OperationResult;
import app.net.task.ApiResult;
import app.util2.Logger;
import app.cloud.link.FileApi;
import app.cloud.link.FileApiImpl;
import app.cloud.serverscan.ServerScanScheduler;
import app.cloud.serverscan.ServerScanTrigger;

import app.common.CollectionUtil;

public class DownloadToCloudActivity extends BaseActivity {

    /**
     * Copies only the link key out of extras, so any other extras are dropped; a bundle without
     * the key starts an activity that finishes itself in onCreate.
     */
    public static void start(Context context, Bundle extras) {
        Intent i = new Intent(context.getApplicationContext(), DownloadToCloudActivity.class);
        i.putExtra(EXTRA_LINK_KEY, extras.getString(EXTRA_LINK_KEY));
        context.startActivity(i);
    }

    private static final String EXTRA_LINK_KEY = "extra_link_key";
    public FileApi downloadService;
    public ResultTask<OperationResult> downloadTask;
    public ServerScanTrigger tracker;

    /**
     * Writes the key under the same name that start and onCreate read, so callers build extras
     * with this method.
     */
    public static void putLinkKey(Bundle bundle, String linkKey) {
        bundle.putString(EXTRA_LINK_KEY, linkKey);
    }

    public String linkKey;
    /**
     * Set by the save task on success and read in onResume to decide whether to navigate; volatile
     * makes the write visible to a thread that reads it later.
     */
    public volatile boolean downloadComplete = false;
    /**
     * The folder returned by the picker; its folderId is the save target and, with fileName, the
     * navigation destination.
     */
    public FileData selectedFolder = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the one onCreate passes to startPickerForResult; other codes go
        // to the superclass.
        if (requestCode == 0) {
            // A cancelled picker or empty result leaves nothing to save, so the activity simply
            // finishes.
            if (resultCode == RESULT_OK && data != null) {
                selectedFolder = data.getParcelableExtra("extra_selected_folder_key");
                if (selectedFolder != null) {
                    downloadTask = new ResultTask<OperationResult>() {

                        @Override
                        public OperationResult doInBackground(final Void... params) {
                            // Runs off the main thread; the cast relies on the API built in
                            // onCreate being a FileApiImpl.
                            final OperationResult operationResult = ((FileApiImpl) downloadService)
                                    .getShareLink(linkKey, selectedFolder.folderId);
                            // A server scan is requested only when the result code is 0, and
                            // before the result is handed back to the main thread.
                            if (operationResult.result.code == 0) {
                                ((ServerScanScheduler) tracker).requestScan("link/DownloadToCloud");
                            }
                            return operationResult;
                        }

                        @Override
                        public void onCancelled() {
                            super.onCancelled();
                            // The dialog is dismissed here as well as in onPostExecute, so it
                            // closes whether the task is cancelled or completes.
                            dismissBlocking(this);
                        }

                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                            // Both the cancel button and a dialog cancel stop the task and finish
                            // the activity, abandoning the save.
                            showAlert(R.string.common_upload_progress, R.string.common_cancel,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {
                                            downloadTask.cancel(true);
                                            finish();
                                        }
                                    }, false, new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(final DialogInterface dialog) {
                                            downloadTask.cancel(true);
                                            finish();
                                        }
                                    });
                        }

                        @Override
                        public void onPostExecute(final OperationResult operationResult) {
                            // The progress dialog is closed before the superclass receives the
                            // result.
                            dismissBlocking(this);
                            super.onPostExecute(operationResult);
                        }

                        @Override
                        public void onSuccess(final OperationResult operationResult) {
                            // Set before the resumed check so that, if the screen is not resumed
                            // now, onResume performs the navigation later.
                            downloadComplete = true;

                            // 이미 화면에 진입한 상태이면 해당 폴더로 이동시킴
                            if (isResumed()) {
                                final Bundle folderExtra = new Bundle();
                                HomeGMActivity.putFolderExtras(folderExtra,
                                        selectedFolder.folderId, -1L, selectedFolder.fileName, false);
                                startActivity(
                                        HomeGMActivity.createTargetIntent(CloudApplication.getInstance(),
                                                HomeGMActivity.TargetActivity.FOLDER,
                                                folderExtra));

                                // Finishing after launching the folder screen keeps this activity
                                // off the back stack.
                                finish();
                            }
                        }

                        @Override
                        public void onStatus(final ApiResult status) {
                            // 51200: the file has already been saved
                            if (status.code == 51200) {
                                CloudToast.showResource(
                                        R.string.club_fail_save_already_desc,
                                        Toast.LENGTH_SHORT);
                            } else {
                                // Codes other than the one above show a toast built from the
                                // server's code and message.
                                CloudToast.showErrorCode(status.code, status.message);
                            }
                            // Every failure status ends the activity.
                            finish();
                        }
                    };
                    // The task is kept in a field so onDestroy can cancel it.
                    downloadTask.executeDefault();
                } else
                    finish();
            } else
                finish();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("DownloadToCloudActivity", "Intent must not be null!");
            }
            finish();
            return;
        }
        this.linkKey = intent.getStringExtra(EXTRA_LINK_KEY);
        if (linkKey == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("DownloadToCloudActivity", "Invalid link key.");
            }
            finish();
            return;
        }
        // The object returned by getPreferences is cast to AppComponent to reach the storage
        // module and the scan trigger provider.
        AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
        downloadService = CollectionUtil.createFileApi(component.storageModule);
        tracker = component.storeProvider.get();
        // No content view is set here; the activity launches the picker at once and waits for its
        // result.
        FilePickerActivity.startPickerForResult(this, null, null, false, 0);
    }

    @Override
    public void onDestroy() {
        // Cancels a save still in progress when the activity is destroyed, for example after the
        // cancel button calls finish.
        if (downloadTask != null)
            downloadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 저장이 완료되었으면 선택한 폴더로 이동
        if (downloadComplete) {
            // Same navigation as in onSuccess; selectedFolder is non-null here because
            // downloadComplete is only set by a task that starts after the null check.
            final Bundle folderExtra = new Bundle();
            HomeGMActivity.putFolderExtras(folderExtra,
                    selectedFolder.folderId, -1L, selectedFolder.fileName, false);

            startActivity(
                    HomeGMActivity.createTargetIntent(CloudApplication.getInstance(),
                            HomeGMActivity.TargetActivity.FOLDER,
                            folderExtra));

            finish();
        }
    }
}
