package support.intent;

import android.content.Intent;
import android.content.pm.PackageManager;

import app.base.AppContext;

/**
 * Intent checks against the installed apps.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * True when some installed activity would receive the intent, so startActivity will not throw
     * ActivityNotFoundException.
     */
    public static boolean canResolve(Intent intent) {
        PackageManager pm = AppContext.context.getPackageManager();
        return intent.resolveActivity(pm) != null;
    }
}
