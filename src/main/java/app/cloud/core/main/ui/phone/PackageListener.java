package app.cloud.core.main.ui.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Receives the system's package broadcasts (registered for ACTION_PACKAGE_ADDED) and reports the
 * name of each package installed.
 */
public abstract class PackageListener extends BroadcastReceiver {

    public abstract void onPackageAdded(String packageName);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            return;
        }
        Uri data = intent.getData();
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        if (packageName != null) {
            onPackageAdded(packageName);
        }
    }
}
