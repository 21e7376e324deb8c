package app.push.token.aom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import app.push.token.PushConstants;
import app.push.token.PushTokenManager;
import app.web.cookie.WebHelper;

/**
 * Watches installs and removals of the push providers: when Google Play services or an app that
 * serves the AOM register action is added, or a package goes away for good, the push
 * registration is refreshed.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    public static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        Uri data = intent.getData();
        String packageName = data.getSchemeSpecificPart();
        String action = intent.getAction();
        boolean refresh = false;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            refresh = PLAY_SERVICES_PACKAGE.equals(packageName) || servesAom(context, packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            refresh = !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        }
        PushConstants manager = WebHelper.cache;
        if (refresh && manager instanceof PushTokenManager) {
            ((PushTokenManager) manager).refreshRegistration();
        }
    }

    public static boolean servesAom(Context context, String packageName) {
        Intent intent = new Intent(PushConstants.AOM_ACTION_REGISTER);
        intent.setPackage(packageName);
        List<?> services = context.getPackageManager().queryIntentServices(intent, 0);
        return services != null && !services.isEmpty();
    }
}
