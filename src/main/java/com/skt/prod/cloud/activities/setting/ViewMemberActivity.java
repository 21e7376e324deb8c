/*
 * Loads the signed-in member's profile in the background and passes it to an SSO validation step,
 * or shows an error dialog if the load fails. onCreate gets its collaborators from the
 * application's AppComponent and marks a load as pending. onResume starts LoadMemberTask once
 * while the activity is in the foreground. The task shows a cancelable blocking dialog, fetches
 * the profile, and then either hands the converted result to validateSso with a
 * ViewMemberLoadCallback or calls showErrorDialog. Both the task and the dialogs are added to the
 * activity's TaskRegistry group.
 */
package com.skt.prod.cloud.activities.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import app.api.PushApiProvider;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import app.auth.AuthManager;
import app.auth.ClientProviderFactory;
import app.auth.CloudAuthManager;
import app.network.NetworkStatusManager;
import app.di.activities.AppComponent;
import app.base.activity.BaseActivity;
import app.settings.presenter.ViewMemberLoadCallback;
import app.ui.dialog.CloudDialog;
import sso.auth.SsoAuthApi;

import java.util.HashMap;

import app.common.CollectionUtil;

public class ViewMemberActivity extends BaseActivity {
    public ApiClient memberDataSource;
    public SsoAuthApi memberManager;
    public AuthManager memberApi;
    /**
     * Set in onCreate and cleared in onResume before the task starts, so the profile is loaded
     * once per creation of the activity and not on every resume.
     */
    public boolean pendingLoad = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application's preferences object is cast to AppComponent, whose providers and
        // modules supply the fields set below.
        AppComponent component=((AppComponent) CloudApplication.getInstance().getPreferences());
        memberApi = component.stateProvider.get();
        memberDataSource = PushApiProvider.providePushApi(component.storageModule);
        memberManager = ClientProviderFactory.provideClient(component.networkModule);
        CloudPreferenceManager httpClient = component.httpClientProvider.get();
        pendingLoad = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A second resume finds the flag false and starts nothing. A resume while not in the
        // foreground leaves the flag set for a later resume.
        if (isInForeground() && pendingLoad) {
            pendingLoad = false;
            TaskRegistry.TaskGroup group = TaskRegistry.getGroup(this);
            CancelableTask task = new LoadMemberTask();
            task.stopAndReturn();
            group.addTask(task);
        }
    }

    /**
     * The message comes from CollectionUtil.getMessage for the given code. The dialog is
     * registered with the group before it is shown, and its callback finishes the activity.
     */
    public final void showErrorDialog(final int errCode) {
        TaskRegistry.TaskGroup group = TaskRegistry.getGroup(this);
        CancelableDialog dialog = CloudDialog.showTextMessage(this, null, CollectionUtil.getMessage(errCode, (String) null), new ProgressCallback() {
            @Override
            public void onProgress(int percent) {
                finish();
            }
        });
        group.addTask(dialog);
        dialog.showDialog();
    }

    public final void showSsoErrorDialog(final int errCode) {
        String errMessage;

        // When NetworkStatusManager reports support, a fixed message for code 99 is used.
        // Otherwise the SDK default string is formatted with errCode.
        if (NetworkStatusManager.INSTANCE.isSupported()) {
            errMessage = CollectionUtil.getMessage(99, (String) null);
        } else {
            errMessage = getString(R.string.error_sso_sdk_default, errCode);
        }

        TaskRegistry.TaskGroup group = TaskRegistry.getGroup(this);
        CancelableDialog dialog = CloudDialog.showTextMessage(this, null, errMessage, new ProgressCallback() {
            @Override
            public void onProgress(int percent) {
                finish();
            }
        });
        group.addTask(dialog);
        dialog.showDialog();
    }

    /**
     * A background load whose handlers run against the enclosing activity. onPostExecute expects
     * the background result to be an ApiClient.AccountInfoResult.
     */
    public class LoadMemberTask extends CancelableTask {
        /** The screen that runs this task, for the result handlers outside it. */
        public final ViewMemberActivity activity = ViewMemberActivity.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Cancelling the blocking dialog cancels this task and finishes the activity.
            showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    ViewMemberActivity.this.finish();
                }
            }, this);
        }

        @Override
        public Object doInBackground(Object[] nothing) {
            // The data source is cast to ApiClientImpl. The returned profile is cast back to
            // AccountInfoResult in onPostExecute.
            return ((ApiClientImpl) memberDataSource).getProfile();
        }

        @Override
        public void onPostExecute(Object resultObject) {
            ApiClient.AccountInfoResult result = (ApiClient.AccountInfoResult) resultObject;
            super.onPostExecute(result);
            // The blocking dialog is dismissed before branching, so both the success path and the
            // error path run without it.
            dismissBlocking(this);

            int returnCode = result.result.code;
            // Only code 0 counts as success. For example, code 5 leads to showErrorDialog(5),
            // which looks up the message for 5.
            if (returnCode == 0) {
                HashMap<String,String> params = CollectionUtil.toParams(result, "http://www.sample.com");
                ((CloudAuthManager) memberApi).validateSso(params, new ViewMemberLoadCallback(LoadMemberTask.this,params));
            } else {
                showErrorDialog(returnCode);
            }
        }
    }

    /**
     * Starts this screen with a plain explicit intent and no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ViewMemberActivity.class));
    }
}
