package app.service.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Tells whether an app that handles a given service intent is installed.
 */
public final class AppInstallChecker {

    private AppInstallChecker() {
    }

    /**
     * True when at least one installed service resolves the intent.
     */
    public static boolean isInstalled(Context context, Intent intent) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        return services != null && !services.isEmpty();
    }
}
