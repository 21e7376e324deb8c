package app.base.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.skt.prod.cloud.activities.permission.GrantRuntimePermissionActivity;
import com.skt.prod.cloud.activities.view.imageview.ImageRotateView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.permission.PermissionRationale;
import app.ui.dialog.ImageRotateDialog;
import app.ui.dialog.MessageProgressDialog;
import app.cloud.launch.CloudLaunchManager;
import app.permission2.PermissionManager;
import app.util.PermissionUtil;
import app.util.Utilities;
import app.anim.AnimManager;
import e.a.a.b.a.device.DeviceProfile;
import app.util2.Logger;
import app.util3.TaskRegistry;
import app.stat.api.StatApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class BaseActivity extends AppCompatActivity implements TaskRegistry.TaskKey, PermissionRationale {

    public TaskDescriptionUpdater taskDescriptionUpdater;
    /**
     * When false, the lifecycle callbacks skip all launch manager reporting; onCreate and initBase
     * set it back to true, so setLifecycleTracking(false) only holds if called after them.
     */
    public boolean trackingEnabled;
    /**
     * True from the start of onResume until onPause.
     */
    public boolean resumed;

    /**
     * The single progress or alert dialog; showAlertDialog replaces it and dismissLoadingDialog
     * always leaves it null.
     */
    public MessageProgressDialog loadingDialog;

    /**
     * Delayed-dismiss runnables posted on the application handler, at most one per owner;
     * dismissBlocking and onDestroy remove them from the handler before clearing the map.
     */
    public Map<Object, Runnable> pendingHideRunnables;  // key is owner
    public ImageRotateDialog blockingDialog;
    /**
     * Last repeat level reported by the spinner animation; reset to 0 whenever a blocking dialog
     * is shown, reused or closed, and compared with targetLevel in dismissBlockingDelayed.
     */
    public int rotationLevel;

    public boolean destroyed;

    /**
     * Pending permission state: a non-null permissionRequests means a request is in flight and
     * makes requestAppPermissions ignore new ones until the result has been handled.
     */
    public int permissionRequestCode;
    public PermissionManager.Permission[] permissionRequests;
    public PermissionManager.Permission[] resolvedPermissions;
    public PermissionCallback permissionCallback;

    public View contentView;

    /**
     * Set when the launch manager's onLaunchResume returns true, which keeps isInForeground false
     * even while resumed; cleared on pause.
     */
    public boolean hidden;
    /**
     * True after onSaveInstanceState, onStop or onDestroy, false again after onStart or
     * onStateNotSaved.
     */
    public boolean stopped;

    public BaseActivity() {
        this.taskDescriptionUpdater = new TaskDescriptionUpdater(this);
        this.trackingEnabled = true;
        this.resumed = false;

        this.pendingHideRunnables = new HashMap<>();

        this.destroyed = false;
        this.permissionRequests = null;

        this.contentView = null;

        this.stopped = false;
        this.permissionCallback = null;
    }

    @Override
    public void onStateNotSaved() {
        super.onStateNotSaved();
        // State turned out not to be saved, so back presses are accepted again.
        stopped = false;
    }

    public void showLoading(int msgId, boolean cancelable, DialogInterface.OnCancelListener cs) {
        String message = null;
        // Only positive ids are looked up, and 0 gives a dialog without text; the text is passed
        // in showAlertDialog's title slot with no message.
        if (msgId > 0) {
            message = getString(msgId);
        }
        showAlertDialog(message, null, null, cancelable, cs);
    }

    /**
     * Same setup as onCreate, except that the saved state is handed on to the superclass here.
     */
    public void initBase(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskDescriptionUpdater.applyTaskDescription();

        this.trackingEnabled = true;
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public ImageRotateDialog getBlockingDialog() {
        return blockingDialog;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public boolean isDestroyed2() {
        return destroyed;
    }

    public boolean isFinishingOrDestroyed() {
        return isFinishing() || destroyed;
    }

    /**
     * Activity.isResumed() is final in the platform, so the tracked flag is read under this name.
     */
    public boolean isResumedTracked() {
        return resumed;
    }

    public void setSecureWindow(boolean secure) {
        Window window = getWindow();
        if (window != null) {
            if (secure) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    public boolean isInForeground() {
        return resumed && !hidden;
    }

    public void setLifecycleTracking(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the manual permission grant screen
        if (requestCode == 1052) {
            // The result code is not checked: permissions are read again after the grant screen,
            // so whatever the user changed there decides between onGranted and onDenied, and
            // PermissionManager's own callbacks are told before this one.
            if (permissionRequests != null) {
                if (!PermissionManager.hasPermissions(permissionRequests)) {
                    if (permissionCallback != null) {
                        permissionCallback.onDenied();
                        permissionCallback = null;
                    }
                } else {
                    PermissionManager.Holder.INSTANCE.notifyCallbacks(permissionRequests);
                    if (permissionCallback != null) {
                        permissionCallback.onGranted();
                        permissionCallback = null;
                    }
                }
                // Clearing these ends the pending request so requestAppPermissions accepts a new
                // one.
                permissionRequests = null;
                resolvedPermissions = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While state is saved (stopped), back presses are dropped, since the platform's fragment
        // manager refuses back stack changes after onSaveInstanceState.
        if (DeviceProfile.sdkVersion > Build.VERSION_CODES.HONEYCOMB) {
            if (stopped) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass receives null rather than savedInstanceState, so it restores nothing from
        // the saved bundle.
        super.onCreate(null);
        taskDescriptionUpdater.applyTaskDescription();
        trackingEnabled = true;
    }

    @Override
    public void onDestroy() {
        // Set first so isFinishingOrDestroyed already returns true for anything the cleanup below
        // triggers.
        destroyed = true;

        dismissLoadingDialog();

        // Errors from dismissing are swallowed, but the dialog's owner set is emptied either way.
        if (blockingDialog != null) {
            try {
                blockingDialog.dismiss();
            } catch (Exception ignore) {
            } finally {
                blockingDialog.attachedObjects.clear();
            }
        }

        // Cancels every delayed dismissal so none runs after this activity is gone.
        if (pendingHideRunnables.size() > 0) {
            for (Map.Entry<Object, Runnable> entry : pendingHideRunnables.entrySet()) {
                CloudApplication.getInstance().getHandler().removeCallbacks(entry.getValue());
            }
            pendingHideRunnables.clear();
        }

        // A permission result or grant screen return arriving later finds no callback to call.
        permissionCallback = null;

        TaskRegistry.cancelTasks(this);
        AnimManager.finishActivity(this, true);
        super.onDestroy();
        // Runs after super.onDestroy; contentView comes only from setContentView(int), so it is
        // null and nothing is recycled if another overload was used.
        recycleViewTree(contentView);
        contentView = null;
        stopped = true;

        // isFinishing is false when the activity is destroyed for a configuration change, so only
        // real exits are logged.
        if (isFinishing() && trackingEnabled) {
            CloudLaunchManager.InstanceHolder.instance.logLaunchDestroy(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (trackingEnabled) {
            CloudLaunchManager.InstanceHolder.instance.onLaunchPause(this);
        }

        // Both flags drop together, so isInForeground is false from pause onward.
        resumed = false;
        hidden = false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the superclass; requestAppPermissions always uses 1050.
        if (requestCode == permissionRequestCode) {
            if (permissionRequests != null) {
                // Permission denied -> show message
                boolean showSettings;
                // Checked against the caller's original permission list, independent of the
                // grantResults array.
                boolean hasPermission = PermissionManager.hasPermissions(permissionRequests);
                showSettings = false;
                // A resolved permission that is not granted and for which the system shows no
                // rationale counts as blocked; only the first manifest name of each is checked,
                // and one such permission is enough to open the grant screen.
                for (PermissionManager.Permission permission : resolvedPermissions) {
                    if (!permission.granted && !shouldShowRequestPermissionRationale(permission.manifestPermissions[0])) {
                        showSettings = true;
                        break;
                    }
                }

                if (showSettings) {
                    // Only the ungranted resolved permissions are passed on to the grant screen.
                    ArrayList<PermissionManager.Permission> resolvedPermissions = new ArrayList<>();
                    for (PermissionManager.Permission permission : this.resolvedPermissions) {
                        if (!permission.granted) {
                            resolvedPermissions.add(permission);
                        }
                    }

                    // User selects "Do not ask again" -> show dialog for manual app permission management
                    // The pending request is kept for onActivityResult()
                    GrantRuntimePermissionActivity.start(this, 1052, resolvedPermissions.toArray(new PermissionManager.Permission[0]));
                    return;
                } else {
                    boolean permissionGranted = false;
                    // The target SDK is looked up once and cached in a static field, where 0 means
                    // not looked up yet.
                    if (PermissionUtil.cachedTargetSdk == 0) {
                        PermissionUtil.cachedTargetSdk = PermissionUtil.getTargetSdkVersion();
                    }
                    // Granting needs a target of M or above and every grant result granted; an
                    // empty grantResults leaves permissionGranted true, so hasPermission alone
                    // decides, and below M the callback always gets onDenied.
                    if (PermissionUtil.cachedTargetSdk >= Build.VERSION_CODES.M) {
                        permissionGranted = true;
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                permissionGranted = false;
                                break;
                            }
                        }
                    }

                    if (!permissionGranted) {
                        if (permissionCallback != null) {
                            permissionCallback.onDenied();
                            permissionCallback = null;
                        }
                    } else if (!hasPermission) {
                        if (permissionCallback != null) {
                            permissionCallback.onDenied();
                            permissionCallback = null;
                        }
                    } else {
                        PermissionManager.Holder.INSTANCE.notifyCallbacks(permissionRequests);
                        if (permissionCallback != null) {
                            permissionCallback.onGranted();
                            permissionCallback = null;
                        }
                    }
                }
                permissionRequests = null;
                resolvedPermissions = null;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        // Set before super.onResume so the flag is already true while the superclass resumes.
        resumed = true;

        super.onResume();

        // A true return marks the screen hidden, keeping isInForeground false until the next
        // pause.
        if (trackingEnabled) {
            if (CloudLaunchManager.InstanceHolder.instance.onLaunchResume(this)) {
                hidden = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Blocks back presses until onStart or onStateNotSaved clears it.
        stopped = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;

        if (trackingEnabled) {
            CloudLaunchManager.InstanceHolder.instance.onLaunchStart(this);
        }

        // getNetworkService must return a StatManager, as it is cast through StatApi; start is
        // reported after super.onStart and stop before super.onStop.
        StatApi stat = (StatApi) CloudApplication.getInstance().getNetworkService();
        ((StatManager) stat).onActivityStart(this, getScreenName());
    }

    @Override
    public void onStop() {
        StatApi stat = (StatApi) CloudApplication.getInstance().getNetworkService();
        ((StatManager) stat).onActivityStop(this);

        super.onStop();

        stopped = true;

        if (trackingEnabled) {
            CloudLaunchManager.InstanceHolder.instance.onLaunchStop(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Goes straight to the AppCompat delegate, then keeps the android.R.id.content frame so
        // onDestroy can recycle its tree.
        getDelegate().setContentView(layoutResID);
        contentView = findViewById(android.R.id.content);
    }

    /**
     * Screen name sent with the start statistic; subclasses override it, the base returns null.
     */
    public String getScreenName() {
        return null;
    }

    public void showLoadingMessage(int resName) {
        String message = null;
        if (resName > 0) {
            message = getString(resName);
        }
        // Not cancelable and without a cancel listener, unlike showLoading.
        showAlertDialog(message, null, null, false, null);
    }

    /**
     * Ids of 0 or below mean no title or no message.
     */
    public void showAlert(int titleId, int messageId, View.OnClickListener cl, boolean cancelable, DialogInterface.OnCancelListener cs) {
        String title = null;
        if (titleId > 0) {
            title = getString(titleId);
        }

        String content = null;
        if (messageId > 0) {
            content = getString(messageId);
        }
        showAlertDialog(title, content, cl, cancelable, cs);
    }

    public void showAlertDialog(String title, String message, View.OnClickListener cl, boolean cancelable, DialogInterface.OnCancelListener cs) {
        // Only one dialog is kept: the previous one is dismissed before the new one replaces it.
        dismissLoadingDialog();
        loadingDialog = new MessageProgressDialog(this, title, message, cl);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setOnCancelListener(cs);
        loadingDialog.show();
    }

    public boolean showBlocking(Object owner) {
        return showBlockingDialog(owner, false);
    }

    public boolean showBlockingDialog(Object owner, boolean cancelable) {
        return showBlockingDialogInternal(cancelable, false, null, owner);
    }

    public boolean showBlockingDialogInternal(boolean cancelable, boolean keepOnRotation, DialogInterface.OnCancelListener cs, Object owner) {
        // If a blocking dialog is already up, the owner joins it instead of opening a second one,
        // any delayed hide it had queued is cancelled, and repeat count and level restart at 0 so
        // a later delayed dismiss waits again; false tells the caller no new dialog was made.
        if (blockingDialog != null && blockingDialog.isShowing()) {
            Runnable runnable = pendingHideRunnables.remove(owner);
            if (runnable != null) {
                CloudApplication.getInstance().getHandler().removeCallbacks(runnable);
            }
            blockingDialog.imageRotateView.repeatCount = 0;
            rotationLevel = 0;
            blockingDialog.attachedObjects.add(owner);
            return false;
        }

        // New dialog: its animation listener keeps rotationLevel in step with the spinner, and
        // true is returned.
        rotationLevel = 0;
        ImageRotateDialog dialog = new ImageRotateDialog(owner, this, cancelable, keepOnRotation, cs, new ImageRotateView.OnAnimationRepeatListener() {
            @Override
            public void onAnimationRepeat(int level) {
                rotationLevel = level;
            }
        });
        dialog.show();

        blockingDialog = dialog;

        return true;
    }

    public void dismissBlocking(Object owner) {
        // The owner is removed first; the dialog closes only when its attachedObjects set ends up
        // empty, and then all pending delayed hides are cancelled as well, while an owner not in
        // the set leaves the dialog up if others remain.
        if (blockingDialog != null) {
            blockingDialog.attachedObjects.remove(owner);
            if (!!blockingDialog.attachedObjects.isEmpty()) {
                if (pendingHideRunnables.size() > 0) {
                    for (Map.Entry<Object, Runnable> entry : pendingHideRunnables.entrySet()) {
                        CloudApplication.getInstance().getHandler().removeCallbacks(entry.getValue());
                    }
                    pendingHideRunnables.clear();
                }

                Utilities.dismissQuietly(blockingDialog);
                blockingDialog = null;
                rotationLevel = 0;
            }
        }
    }

    /**
     * Closes the owner's share of the blocking dialog once the spinner reaches targetLevel and
     * then calls listener; with no dialog, or the level already reached, both happen at once,
     * otherwise a runnable waits the remaining time, e.g. rotationLevel 1 and targetLevel 3 give
     * getDurationFor(2), clamped at 0.
     */
    public void dismissBlockingDelayed(final Object owner, int targetLevel, final DismissListener listener) {
        if (blockingDialog == null) {
            if (listener != null) {
                listener.onDismiss();
            }
            return;
        }

        if (rotationLevel >= targetLevel) {
            dismissBlocking(owner);
            if (listener != null) {
                listener.onDismiss();
            }
            return;
        } else {
            // One delayed hide per owner: a second request for the same owner is only logged, and
            // its listener is never called.
            if (!pendingHideRunnables.containsKey(owner)) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // If the dialog is already gone when the delay ends, nothing happens, not
                        // even the listener call.
                        if (blockingDialog == null) {
                            return;
                        }

                        // Frees the owner's slot so a later delayed dismiss for the same owner is
                        // accepted.
                        pendingHideRunnables.remove(owner);
                        dismissBlocking(owner);
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                };
                pendingHideRunnables.put(owner, runnable);

                long delay = blockingDialog.imageRotateView.getDurationFor(targetLevel - rotationLevel);
                CloudApplication.getInstance().getHandler().postDelayed(runnable, Math.max(0, delay));
            } else {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("BaseActivity", "mHideDialogRunnableMap.containsKey(owner) == true", new Exception());
                }
            }
        }
    }

    /**
     * Starts one runtime permission request whose callback is answered later in
     * onRequestPermissionsResult or onActivityResult; each early return below drops the request
     * without calling the callback.
     */
    public void requestAppPermissions(PermissionManager.Permission[] permissions, PermissionCallback callback) {
        if (!PermissionUtil.supportsRuntimePermissions()) {
            return;
        }

        // Ignore concurrent request
        if (permissionRequests != null) {
            return;
        }

        // Resolve the permissions to request
        PermissionManager.Permission[] resolvedPermissions = PermissionManager.resolvePermissions(permissions);
        if (resolvedPermissions == null) {
            return;
        }

        String[] manifestPermissions = null;
        if (PermissionUtil.supportsRuntimePermissions() && resolvedPermissions.length != 0) {
            // The LinkedHashSet merges duplicates but keeps first-seen order: two permissions that
            // both list the same manifest name ask for it once.
            Set<String> filteredPermissions = new LinkedHashSet<>();
            for (PermissionManager.Permission permission : resolvedPermissions) {
                filteredPermissions.addAll(Arrays.asList(permission.manifestPermissions));
            }
            manifestPermissions = filteredPermissions.toArray(new String[0]);
        }

        if (manifestPermissions == null || manifestPermissions.length <= 0) {
            return;
        }

        permissionRequestCode = 1050;
        // The caller's original array is kept for the hasPermissions checks, while the resolved
        // array drives the grant-screen decision.
        permissionRequests = permissions;
        this.resolvedPermissions = resolvedPermissions;
        this.permissionCallback = callback;
        requestPermissions(manifestPermissions, permissionRequestCode);
    }

    /**
     * Walks depth-first, emptying each ViewGroup after its children are handled, then clears the
     * view's background and, for an ImageView, its drawable; a cast that does not fit throws
     * ClassCastException, which the empty catch blocks absorb, so each step applies only where the
     * type matches.
     */
    public final void recycleViewTree(View view) {
        if (view == null) {
            return;
        }

        try {
            ViewGroup vg = (ViewGroup) view;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = vg.getChildAt(i);
                recycleViewTree(child);
            }
            vg.removeAllViews();
        } catch (Exception ignore) {
        }

        try {
            androidx.core.view.ViewCompat.setBackground(view, (Drawable) null);
        } catch (Exception ignore) {
        }

        try {
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(null);
        } catch (Exception ignore) {
        }
    }
}
