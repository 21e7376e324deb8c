package app.guard;

import android.widget.Toast;

import com.skt.prod.cloud.R;

import app.base.activity.BaseActivity;
import app.permission2.PermissionManager;
import app.toast.CloudToast;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs an action that reads or writes media files only once the storage permission is held:
 * at once when it is granted already, otherwise after the user grants it. A denial shows the
 * usual toast and drops the action.
 */
public final class ActionGuard {
    public static final ActionGuard instance = new ActionGuard();

    private ActionGuard() {
    }

    public void execute(BaseActivity activity, final Function0<Unit> action) {
        if (PermissionManager.isGranted(PermissionManager.storagePermissions)) {
            action.invoke();
            return;
        }
        activity.requestAppPermissions(PermissionManager.storagePermissions, new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                action.invoke();
            }

            @Override
            public void onDenied() {
                CloudToast.showResource(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, Toast.LENGTH_SHORT);
            }
        });
    }
}
