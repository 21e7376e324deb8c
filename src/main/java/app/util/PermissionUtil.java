/*
 * Answers whether the app holds given runtime permissions. Before API 23 everything counts as
 * granted. Otherwise the check method depends on the app's target SDK, which is read from the
 * package manager and cached.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.base.AppContext;

import androidx.core.content.PermissionChecker;

public class PermissionUtil {
    /**
     * 0 means not yet read; since a failed lookup also returns 0, a failure causes a re-read on
     * each later call.
     */
    public static int cachedTargetSdk;

    public static boolean supportsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static int getTargetSdkVersion() {
        try {
            Context applicationContext = AppContext.instance.getApplicationContext();
            return applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean hasAny = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return hasAny;
        }
        if (cachedTargetSdk == 0) {
            cachedTargetSdk = getTargetSdkVersion();
        }
        // Apps targeting below API 23 are checked through the compat helper.
        if (cachedTargetSdk < Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                hasAny = false;
            }
            return hasAny;
        } else if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the application context and stops at the first missing permission; an empty array
     * returns true.
     */
    public static boolean hasPermissions(String[] permissions) {
        if (!supportsRuntimePermissions()) {
            return true;
        }
        Context appContext = AppContext.instance;
        for (String permission : permissions) {
            if (!hasPermission(appContext, permission)) {
                return false;
            }
        }
        return true;
    }
}
