package module.app.core.client.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * The developer menu button over the home screen of non-release builds: opens the system's page
 * for this app (permissions, storage, force stop), where a build under test is reset.
 */
public class DevMenuClickListener implements View.OnClickListener {
    private final Activity activity;

    public DevMenuClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
