/*
 * Runs a full-screen keypad dialog that either unlocks the user's hidden disk or creates one. Each
 * completed entry goes through the indicator's listener: mode 0 asks the server whether a disk
 * exists and then submits the password, while mode 1 takes the password twice and creates a disk
 * when both entries match. Passwords are sent only as hashes seeded with the user number. On
 * success the disk's root folder is written to the local database and a session is started. Every
 * exit goes through finishWithResult, which reports one code (8000 unlocked, 8001 failure, 8002
 * cancelled, 8003 created) both as a local broadcast and as the activity result.
 */
package com.skt.prod.cloud.activities.pass;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.ViewMemberActivity;
import com.skt.prod.cloud.activities.view.password.NumberKeypadView;
import com.skt.prod.cloud.activities.view.password.PasswordLengthIndicatorView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.lib.stat.StatManager;

import app.core.kit.cloud.api.ApiProvider;
import app.api.request.OperationResult;
import app.core.kit.cloud.api.service.hidden.HiddenApi;
import app.core.kit.cloud.api.service.hidden.HiddenApiImpl;
import app.files.results.HiddenDisk;
import app.startup.BaseCloudApplication;
import app.auth.CloudAuthManager;
import image.listener.ImageListener;
import app.util.ResultTask;
import app.util.StatusBarColorHelper;
import app.util.Utilities;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.di.activities.AppComponent;
import app.base.activity.ToolbarBaseActivity;
import app.anim.fade.SlideAnimator;
import app.ui.dialog.CloudDialog;
import app.toast.CloudToast;
import app.base.AppContext;
import app.net.task.ApiResult;
import e.a.a.b.a.support.BroadcastManager;
import e.a.a.b.a.support.DebouncedClickListener;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;

public class HiddenPasswordInputActivity extends ToolbarBaseActivity {
    /**
     * Intent action used both for the local result broadcast and for the result intent, so
     * ResultBroadcastReceiver's filter and finishWithResult must agree on it.
     */
    private static final String ACTION_RESULT = "com.skt.prod.cloud.activities.pass.HiddenPasswordInputActivity";
    public ImageListener hiddenFolderManager;
    public HiddenApi hiddenApi;
    public PasswordLengthIndicatorView passwordIndicator;
    public TextView titleView;
    public View createButton;
    public SlideAnimator shakeAnimator;
    /**
     * Starts in mode 0 (unlock); its setMode drives the prompt text and create button through
     * updatePrompt.
     */
    public PasswordMode passwordMode = new PasswordMode();
    /**
     * Seed for every password hash, so the same digits give a different hash for each user.
     */
    public long userNo;
    /**
     * Hash of the first entry in create mode; null means the next entry is treated as the first,
     * non-null means it is the confirmation.
     */
    public String firstPasswordHash;
    /**
     * Holds the inner layout, not the inflated root, so the status-bar padding is applied inside
     * the full-screen content.
     */
    public View rootView;

    public interface ResultListener {
        void onCancelled();

        void onCreated();

        void onFailure();

        void onUnlocked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is not restored and closes at once with code 8002, so listeners see
        // a cancel instead of a half-finished entry.
        if (savedInstanceState != null) {
            finishWithResult(8002);
            return;
        }
        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_fade_out);
        getCoordinatorLayout().setBackgroundColor(Color.TRANSPARENT);
        AppComponent component = CloudApplication.getInstance().getAppComponent();
        this.hiddenApi = ApiProvider.provideHiddenApi(component.apiModule);
        this.hiddenFolderManager = component.hiddenFolderManagerProvider.get();
        // Read once here; a later change of user would not reach the hashes made by this instance.
        this.userNo = ((CloudAuthManager) ((BaseCloudApplication) AppContext.instance).getAppComponent().getAuthModule()).getUserNo();
        hideActionBar();
        // Inflated with no parent because the view is attached later through addContentView with
        // match-parent coordinator params.
        View rootView = getLayoutInflater().inflate(R.layout.activity_base_password_input, null);
        this.rootView = rootView.findViewById(R.id.ll_activity_base_password_input);
        // Top padding equal to the fake status bar height keeps the title below the status bar
        // area while the action bar is hidden.
        this.rootView.setPadding(0, getTActionBar().getFakeStatusBarHeight(), 0, 0);
        View closeView = rootView.findViewById(R.id.iv_activity_hidden_password_input_close);
        this.titleView = (TextView) rootView.findViewById(R.id.tv_activity_hidden_password_input_title);
        NumberKeypadView keypad = (NumberKeypadView) rootView.findViewById(R.id.nkv_activity_base_password_input);
        this.passwordIndicator = (PasswordLengthIndicatorView) rootView.findViewById(R.id.pi_activity_base_password_input);
        // The indicator gets its input from the keypad, and it calls the listener below with each
        // finished entry.
        this.passwordIndicator.setKeypad(keypad);
        this.passwordIndicator.setOnPasswordInputListener(new PasswordLengthIndicatorView.PasswordListener() {
            @Override
            public void onPasswordEntered(final String password) {
                // Mode 0 sends the entry to the unlock path; every other mode value goes through
                // the two-step create branches below.
                if (HiddenPasswordInputActivity.this.passwordMode.mode == 0) {
                    HiddenPasswordInputActivity.this.checkFirstPassword(password);
                } else if (HiddenPasswordInputActivity.this.firstPasswordHash == null) {
                    // First entry in create mode: only its seeded hash is kept, the prompt
                    // switches to "again" and the dots are cleared for the confirmation.
                    HiddenPasswordInputActivity.this.firstPasswordHash = Utilities.hashWithSeed(password, HiddenPasswordInputActivity.this.userNo);
                    HiddenPasswordInputActivity.this.titleView.setText(R.string.hidden_input_password_again_desc_and);
                    HiddenPasswordInputActivity.this.passwordIndicator.clearEntered();
                } else if (HiddenPasswordInputActivity.this.firstPasswordHash.equals(Utilities.hashWithSeed(password, HiddenPasswordInputActivity.this.userNo))) {
                    TaskRegistry.TaskGroup group = ((TaskRegistry) null).getOrCreateGroup(HiddenPasswordInputActivity.this);
                    CancelableTask<Void, Void, HiddenApi.CreateResult> task = new ResultTask<HiddenApi.CreateResult>() {
                        @Override
                        public HiddenApi.CreateResult doInBackground(Void... params) {
                            ImageListener folderManager = CloudHiddenFolderManager.getInstance();
                            // The hash is computed again from the captured password rather than
                            // read from firstPasswordHash, giving the same value for the same
                            // userNo.
                            String passwordHash = Utilities.hashWithSeed(password, HiddenPasswordInputActivity.this.userNo);
                            CloudHiddenFolderManager manager = (CloudHiddenFolderManager) folderManager;
                            HiddenApi.CreateResult result = ((HiddenApiImpl) HiddenPasswordInputActivity.this.hiddenApi).createHiddenDisk(passwordHash);
                            // Local storage is touched only when the server status code is 0; any
                            // other code is returned unchanged for onErrorCode.
                            if (result.status.code == 0) {
                                HiddenDisk info = result.getDiskInfo();
                                if (info == null) {
                                    if (Logger.isLoggable(Log.WARN)) {
                                        Logger.warn("CloudHiddenFolderManager", "Create hidden disk success, but info is empty");
                                    }
                                    // A success without disk info is replaced by status 101 and no
                                    // disk, so callers see a non-zero code instead of a success
                                    // with nothing to open.
                                    result = new HiddenApi.CreateResult(new ApiResult(101, null), null);
                                } else {
                                    SQLiteDatabase database = manager.localDatabase.getWritableDatabase2();
                                    try {
                                        database.beginTransaction();
                                        // Removes all rows of category 2 before inserting, so the
                                        // local table holds a single entry for the hidden disk's
                                        // root folder.
                                        manager.localDatabase.deleteByCategory(database, 2);
                                        manager.localDatabase.insertFile(database, FileData.createWithType(2, info.rootFolderId, ""));
                                        database.setTransactionSuccessful();
                                    } catch (Exception ex) {
                                        if (Logger.isLoggable(Log.WARN)) {
                                            Logger.warnWithException("CloudHiddenFolderManager", "[createHiddenDisk]", ex);
                                        }
                                    } finally {
                                        // Runs on every path; when an exception skipped
                                        // setTransactionSuccessful the transaction ends without
                                        // being marked successful.
                                        AbsCloudBaseDatabaseHelper.endTransactionSafely(database);
                                    }
                                }
                            }
                            return result;
                        }

                        @Override
                        public void onSuccess(HiddenApi.CreateResult result) {
                            ImageListener folderManager = CloudHiddenFolderManager.getInstance();
                            HiddenDisk info = result.getDiskInfo();
                            ((CloudHiddenFolderManager) folderManager).startSession(info);
                            HiddenPasswordInputActivity.this.finishWithResult(8003);
                        }

                        @Override
                        public void onErrorCode(int errorCode) {
                            // For 51100 a dialog is shown and, when it is answered,
                            // updatePrompt(1) resets both entries; the direct call is needed
                            // because setMode(1) would do nothing while already in mode 1.
                            if (errorCode == 51100) {
                                TaskRegistry.TaskGroup dialogGroup = ((TaskRegistry) null).getOrCreateGroup(HiddenPasswordInputActivity.this);
                                CancelableDialog dialog = CloudDialog.showTitledMessageOptional(HiddenPasswordInputActivity.this, R.string.hidden_create_fail, R.string.hidden_input_password_duplicate_name_desc, false, new ProgressCallback() {
                                    @Override
                                    public void onProgress(int which) {
                                        HiddenPasswordInputActivity.this.updatePrompt(1);
                                    }
                                });
                                dialogGroup.addTask(dialog);
                                dialog.show();
                            } else if (errorCode == 51903) {
                                TaskRegistry.TaskGroup dialogGroup = ((TaskRegistry) null).getOrCreateGroup(HiddenPasswordInputActivity.this);
                                CancelableDialog dialog = CloudDialog.showTitledMessageOptional(HiddenPasswordInputActivity.this, R.string.hidden_create_fail, R.string.hidden_create_fail_over_max_count_desc, false, new ProgressCallback() {
                                    @Override
                                    public void onProgress(int which) {
                                        PasswordMode mode = HiddenPasswordInputActivity.this.passwordMode;
                                        if (mode.mode != 0) {
                                            mode.setMode(0);
                                        }
                                    }
                                });
                                dialogGroup.addTask(dialog);
                                dialog.show();
                            } else {
                                ((CloudToast) null).showErrorCode(errorCode, null);
                                // Any other error code shows a toast and closes with 8001, which
                                // the receiver reports as onFailure.
                                HiddenPasswordInputActivity.this.finishWithResult(8001);
                            }
                        }

                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                            // The blocking dialog is keyed by this task, and onPostExecute
                            // dismisses it with the same key before the result is handled.
                            HiddenPasswordInputActivity.this.showBlockingDialog(this, false);
                        }

                        @Override
                        public void onPostExecute(HiddenApi.CreateResult result) {
                            HiddenPasswordInputActivity.this.dismissBlocking(this);
                            super.onPostExecute(result);
                        }
                    };
                    // The task is then added to the activity's task group, the same kind of group
                    // used for the dialogs.
                    task.stopAndReturn();
                    group.addTask(task);
                } else {
                    // A mismatch discards the first hash as well, so the user restarts from the
                    // first entry; the title shakes and the device vibrates.
                    HiddenPasswordInputActivity.this.titleView.setText(R.string.hidden_input_password_mismatch_desc);
                    HiddenPasswordInputActivity.this.passwordIndicator.clearEntered();
                    HiddenPasswordInputActivity.this.firstPasswordHash = null;
                    setShakeAnimation(HiddenPasswordInputActivity.this);
                }
            }
        });
        this.passwordIndicator.requestRelayout();
        this.createButton = rootView.findViewById(R.id.tv_view_hidden_password_password_input_create);
        this.createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(HiddenPasswordInputActivity.this.getScreenName(), "new", "tap");
                // Switching to mode 1 goes through setMode, which hides the create button and
                // changes the prompt; the screen is then logged under the create-mode name.
                HiddenPasswordInputActivity.this.passwordMode.setMode(1);
                ((StatManager) ((BaseCloudApplication) AppContext.instance).getStatTracker()).logScreen(HiddenPasswordInputActivity.this, "hidden.door.new");
            }
        });
        // Adds the keypad layout over the activity's existing content instead of replacing it.
        addContentView(rootView, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        closeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Debounced so fast repeated taps on close do not keep sending result code 8002.
                HiddenPasswordInputActivity.this.finishWithResult(8002);
            }
        });
    }

    @Override
    public String getScreenName() {
        // The screen name depends on the current mode, so events logged after a mode switch carry
        // the new name.
        return this.passwordMode.mode == 0 ? "hidden.door.main" : "hidden.door.new";
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the one inside finishWithResult, pairs the exit animation with
        // the bottom-in entry set in onCreate.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_bottom_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Black status bar while this screen is in the foreground; onPause applies -1 with false,
        // pairing with this call.
        StatusBarColorHelper.getInstance().setColorAndApply(R.color.black, true, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatusBarColorHelper.getInstance().setColorAndApply(-1, false, this);
    }

    @Override
    public void onDestroy() {
        ValueAnimator valueAnimator = this.shakeAnimator;
        // Cancels the shake only while it is running and then drops the reference.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.shakeAnimator.cancel();
            this.shakeAnimator = null;
        }
        PasswordLengthIndicatorView passwordLengthIndicatorView = this.passwordIndicator;
        if (passwordLengthIndicatorView != null) {
            // Removing the listener stops late keypad entries from reaching a destroyed activity.
            passwordLengthIndicatorView.setOnPasswordInputListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends the cancel code first; super.onBackPressed then runs on an activity that is
        // already finishing.
        finishWithResult(8002);
        super.onBackPressed();
    }

    /**
     * Both launch styles get the same code: listeners through the broadcast, startForResult
     * callers through the result intent's "extra_result_code". The result code itself is always
     * RESULT_OK.
     */
    public final void finishWithResult(int actionCode) {
        Intent extras = new Intent(ACTION_RESULT);
        extras.putExtra("extra_result_code", actionCode);
        BroadcastManager.getInstance(this).sendBroadcast(extras);
        setResult(Activity.RESULT_OK, extras);
        finish();
    }

    /**
     * Unlock step one: asks the server in the background whether a hidden disk exists, and only if
     * it does submits the password through createHiddenFolder.
     */
    public final void checkFirstPassword(final String password) {
        final TaskRegistry.TaskGroup group = ((TaskRegistry) null).getOrCreateGroup(this);
        CancelableTask<Void, Void, HiddenApi.StatusResult> task = new ResultTask<HiddenApi.StatusResult>() {
            @Override
            public void onErrorCode(int errorCode) {
                ((CloudToast) null).showErrorCode(errorCode, null);
                // An error closes the screen with 8002, so a listener sees onCancelled and not
                // onFailure.
                HiddenPasswordInputActivity.this.finishWithResult(8002);
                HiddenPasswordInputActivity.this.finish();
            }

            @Override
            public void onSuccess(HiddenApi.StatusResult result) {
                if (result.exists) {
                    HiddenPasswordInputActivity.this.createHiddenFolder(password);
                    return;
                }
                // With no disk yet the entry is rejected: the title asks the user to create a
                // folder, the dots are cleared and the title shakes.
                HiddenPasswordInputActivity.this.titleView.setText(R.string.hidden_create_folder_desc_and);
                HiddenPasswordInputActivity.this.passwordIndicator.clearEntered();
                setShakeAnimation(HiddenPasswordInputActivity.this);
            }

            @Override
            public HiddenApi.StatusResult doInBackground(Void... params) {
                return ((HiddenApiImpl) HiddenPasswordInputActivity.this.hiddenApi).checkHiddenDisk();
            }
        };
        task.stopAndReturn();
        group.addTask(task);
    }

    /**
     * Despite the name, this submits the password to enterHiddenDisk to open an existing disk; the
     * local storage step matches the create path.
     */
    public final void createHiddenFolder(final String password) {
        final TaskRegistry.TaskGroup group = ((TaskRegistry) null).getOrCreateGroup(this);
        CancelableTask<Void, Void, HiddenApi.EnterResult> task = new CancelableTask<Void, Void, HiddenApi.EnterResult>() {
            @Override
            public HiddenApi.EnterResult doInBackground(Void... params) {
                HiddenPasswordInputActivity activity = HiddenPasswordInputActivity.this;
                ImageListener folderManager = activity.hiddenFolderManager;
                String passwordHash = Utilities.hashWithSeed(password, activity.userNo);
                CloudHiddenFolderManager manager = (CloudHiddenFolderManager) folderManager;
                HiddenApi.EnterResult result = ((HiddenApiImpl) HiddenPasswordInputActivity.this.hiddenApi).enterHiddenDisk(passwordHash);
                if (result.status.code == 0) {
                    HiddenDisk info = result.getDiskInfo();
                    if (info == null) {
                        if (Logger.isLoggable(Log.WARN)) {
                            Logger.warn("CloudHiddenFolderManager", "Enter hidden disk success, but info is empty");
                        }
                        // A success without disk info becomes status 101 with zero remaining count
                        // and no block, which onPostExecute handles in its final else branch.
                        result = new HiddenApi.EnterResult(new ApiResult(101, null), null, 0, false);
                    } else {
                        SQLiteDatabase database = manager.localDatabase.getWritableDatabase2();
                        try {
                            database.beginTransaction();
                            // Same one-row replacement of category 2 as in the create task, so
                            // after unlocking the local root folder is the one returned by the
                            // server.
                            manager.localDatabase.deleteByCategory(database, 2);
                            manager.localDatabase.insertFile(database, FileData.createWithType(2, info.rootFolderId, ""));
                            database.setTransactionSuccessful();
                        } catch (Exception ex) {
                            if (Logger.isLoggable(Log.WARN)) {
                                Logger.warnWithException("CloudHiddenFolderManager", "[createHiddenDisk]", ex);
                            }
                        } finally {
                            AbsCloudBaseDatabaseHelper.endTransactionSafely(database);
                        }
                    }
                }
                return result;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                HiddenPasswordInputActivity.this.showBlockingDialog(this, false);
            }

            @Override
            public void onPostExecute(HiddenApi.EnterResult result) {
                HiddenPasswordInputActivity.this.dismissBlocking(this);
                // This task extends CancelableTask directly, so the status code is handled here
                // rather than through onSuccess and onErrorCode.
                super.onPostExecute(result);
                ApiResult status = result.status;
                int errorCode = status.code;
                if (errorCode == 0) {
                    ImageListener folderManager = HiddenPasswordInputActivity.this.hiddenFolderManager;
                    HiddenDisk info = result.getDiskInfo();
                    ((CloudHiddenFolderManager) folderManager).startSession(info);
                    HiddenPasswordInputActivity.this.finishWithResult(8000);
                } else if (errorCode == 51904) {
                    HiddenPasswordInputActivity.this.showInvalidPasswordDialog(result.remainingCount);
                } else if (errorCode == 51900) {
                    HiddenPasswordInputActivity.this.showPasswordFailureDialog(result.accessBlocked);
                } else {
                    ((CloudToast) null).showErrorCode(errorCode, status.message);
                    // Any other error keeps the screen open and clears the dots so the user can
                    // try again.
                    HiddenPasswordInputActivity.this.passwordIndicator.clearEntered();
                }
            }
        };
        task.stopAndReturn();
        group.addTask(task);
    }

    /**
     * Shows the count of remaining tries; for example passwordChances 3 fills the format string
     * with 3. When the dialog is dismissed the entry is cleared for another try.
     */
    public final void showInvalidPasswordDialog(int passwordChances) {
        ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getScreenName(), "error.password", "tap");
        View dialogView = LayoutInflater.from(this).inflate(R.layout.view_dialog_invalid_password, null);
        ((TextView) dialogView.findViewById(R.id.tv_view_dialog_invalid_password)).setText(R.string.hidden_input_password_count);
        Object[] objArr = new Object[1];
        objArr[0] = Integer.valueOf(passwordChances);
        ((TextView) dialogView.findViewById(R.id.tv_view_dialog_invalid_password_count)).setText(String.format(getString(R.string.hidden_input_password_format_and), objArr));
        TaskRegistry.TaskGroup group = ((TaskRegistry) null).getOrCreateGroup(this);
        CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(this);
        builder.setBodyMode(101);
        // Not cancelable, so the dialog closes only through its button and the dismiss listener
        // always runs the clear.
        builder.cancelable = false;
        builder.setTitleRes(R.string.hidden_invalid_password_desc_and);
        builder.bodyLayout.addView(dialogView);
        builder.setPositiveButtonRes(R.string.common_confirm, null);
        builder.dismissListener = new ProgressCallback() {
            @Override
            public void onProgress(int which) {
                HiddenPasswordInputActivity.this.passwordIndicator.clearEntered();
            }
        };
        CancelableDialog dialog = builder.build();
        group.addTask(dialog);
        dialog.show();
    }

    /** Shakes the title and vibrates to signal a rejected password. */
    public static void setShakeAnimation(HiddenPasswordInputActivity activity) {
        if (activity.shakeAnimator == null) {
            activity.shakeAnimator = new SlideAnimator(CommonUtils.dpToPx(10.0f), CommonUtils.dpToPx(20.0f), activity.titleView);
        }
        if (activity.shakeAnimator.isRunning()) {
            activity.shakeAnimator.cancel();
        }
        activity.shakeAnimator.start();
        ((Vibrator) activity.getSystemService("vibrator")).vibrate(350L);
    }

    public final void updatePrompt(int mode) {
        if (mode == 0) {
            this.createButton.setVisibility(View.VISIBLE);
            this.titleView.setText(R.string.hidden_input_password_desc);
            this.passwordIndicator.clearEntered();
            this.firstPasswordHash = null;
        } else if (mode == 1) {
            this.createButton.setVisibility(View.INVISIBLE);
            this.titleView.setText(R.string.hidden_input_password_desc_and);
            this.passwordIndicator.clearEntered();
            this.firstPasswordHash = null;
        }
    }

    public final void showPasswordFailureDialog(final boolean accessBlocked) {
        // Blocked access gets a title plus a message and its "yes" sends a verification mail;
        // otherwise only a title is shown and "yes" opens member registration.
        int title = accessBlocked ? R.string.hidden_access_reject_wrong_password_question : R.string.hidden_send_mail_verification_for_wrong_password_question;
        int message = accessBlocked ? R.string.hidden_send_mail_verification_to_register_desc : 0;
        CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(this);
        builder.setBodyMode(100);
        builder.cancelable = false;
        builder.setTitleRes(title);
        if (accessBlocked) {
            builder.setMessageRes(message);
        }
        builder.setPositiveButtonRes(R.string.common_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (accessBlocked) {
                    HiddenPasswordInputActivity.this.sendMailVerification();
                } else {
                    HiddenPasswordInputActivity.this.openMemberRegistration();
                }
            }
        });
        builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "No" closes the screen as a cancel; the extra finish call follows the one
                // already made by finishWithResult.
                HiddenPasswordInputActivity.this.finishWithResult(8002);
                HiddenPasswordInputActivity.this.finish();
            }
        });
        builder.dismissListener = new ProgressCallback() {
            @Override
            public void onProgress(int which) {
                // Only a dismiss reported with which equal to 0 closes the screen; other values
                // leave it open.
                if (which == 0) {
                    HiddenPasswordInputActivity.this.finishWithResult(8002);
                    HiddenPasswordInputActivity.this.finish();
                }
            }
        };
        TaskRegistry.TaskGroup group = ((TaskRegistry) null).getOrCreateGroup(this);
        CancelableDialog dialog = builder.build();
        group.addTask(dialog);
        dialog.show();
    }

    public final void openMemberRegistration() {
        // Shows the toast and opens the member screen first, then reports 8002 and closes this
        // one.
        CloudToast.showResource(R.string.hidden_register_mail_tid_desc, Toast.LENGTH_SHORT);
        ViewMemberActivity.start(this);
        finishWithResult(8002);
        finish();
    }

    public final void sendMailVerification() {
        final androidx.core.os.CancellationSignal cancelSignal = new androidx.core.os.CancellationSignal();
        // Cancelling the blocking dialog calls cancelSignal.cancel(). The activity itself is the dialog
        // key, which matches the dismissBlocking calls below.
        showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelSignal.cancel();
            }
        }, this);
        // The mail request goes to the activity's task group, like the other background calls.
        final TaskRegistry.TaskGroup group = ((TaskRegistry) null).getOrCreateGroup(this);
        CancelableTask<Void, Void, OperationResult> task = new ResultTask<OperationResult>() {
            @Override
            public void onErrorCode(int errorCode) {
                if (cancelSignal.isCanceled()) {
                    cancelSignal.cancel();
                }
                // The blocking dialog was shown with the activity as its key, so it is dismissed
                // with the same key.
                HiddenPasswordInputActivity.this.dismissBlocking(HiddenPasswordInputActivity.this);
                ((CloudToast) null).showErrorCode(errorCode, null);
                // Whether the request fails or succeeds, the screen closes with 8002 after the
                // toast.
                HiddenPasswordInputActivity.this.finishWithResult(8002);
                HiddenPasswordInputActivity.this.finish();
            }

            @Override
            public void onSuccess(OperationResult result) {
                if (cancelSignal.isCanceled()) {
                    cancelSignal.cancel();
                }
                HiddenPasswordInputActivity.this.dismissBlocking(HiddenPasswordInputActivity.this);
                ((CloudToast) null).showResource(R.string.hidden_send_mail_verification_desc, Toast.LENGTH_SHORT);
                HiddenPasswordInputActivity.this.finishWithResult(8002);
                HiddenPasswordInputActivity.this.finish();
            }

            @Override
            public OperationResult doInBackground(Void... params) {
                return ((HiddenApiImpl) HiddenPasswordInputActivity.this.hiddenApi).requestMailVerification();
            }
        };
        task.stopAndReturn();
        group.addTask(task);
    }

    public static void startWithListener(Activity context, ResultListener listener) {
        // The receiver is registered before the activity starts, so the first result broadcast
        // reaches it; it then unregisters itself.
        BroadcastManager.getInstance(context).registerReceiver(new ResultBroadcastReceiver(listener), new IntentFilter(ACTION_RESULT));
        context.startActivity(new Intent(context, HiddenPasswordInputActivity.class));
    }

    public static void startForResult(Activity context, int requestCode) {
        // Callers launched this way read the outcome from "extra_result_code" in onActivityResult.
        context.startActivityForResult(new Intent(context, HiddenPasswordInputActivity.class), requestCode);
    }

    /**
     * One-shot receiver that turns a result code into a single ResultListener call.
     */
    public static class ResultBroadcastReceiver extends BroadcastReceiver {
        public ResultListener listener;

        public ResultBroadcastReceiver(ResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing extra defaults to 8001, so it is reported as onFailure.
                int actionCode = intent.getIntExtra("extra_result_code", 8001);
                if (this.listener != null) {
                    // 8000 calls onUnlocked, 8002 onCancelled, 8003 onCreated, and every other
                    // code, including 8001, calls onFailure.
                    if (actionCode == 8000) {
                        this.listener.onUnlocked();
                    } else if (actionCode != 8002) {
                        if (actionCode != 8003) {
                            this.listener.onFailure();
                        } else {
                            this.listener.onCreated();
                        }
                    } else {
                        this.listener.onCancelled();
                    }
                }
            }
            // Unregisters after the first broadcast even when the intent is null or no listener is
            // set, so each registration handles one result.
            BroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

    /** Input mode: 0 unlocks an existing hidden folder, 1 creates a new one. */
    public class PasswordMode {
        public int mode = 0;

        public PasswordMode() {
        }

        void setMode(int newMode) {
            // Setting the current mode again does nothing, so the prompt is not reset and the dots
            // stay as they are.
            if (newMode != this.mode) {
                this.mode = newMode;
                // Updates the prompt after the field changes, so getScreenName already reports the
                // new mode.
                HiddenPasswordInputActivity.this.updatePrompt(this.mode);
            }
        }
    }
}
