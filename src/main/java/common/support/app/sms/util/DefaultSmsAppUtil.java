package common.support.app.sms.util;

import android.app.role.RoleManager;
import android.content.Context;
import android.os.Build;
import android.provider.Telephony;

import app.base.AppContext;

/**
 * Whether this app is the device's default SMS app: from Android Q the SMS role decides,
 * before that the default SMS package is compared with ours.
 */
public class DefaultSmsAppUtil {

    public static boolean isDefaultSmsApp() {
        Context context = AppContext.instance;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            return roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_SMS);
        }
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }
}
