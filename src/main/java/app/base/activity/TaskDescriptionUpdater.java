/*
 * Sets the activity's recents entry, with title, app icon and orange color, on Lollipop and later,
 * holding the activity only weakly so the updater does not keep it alive.
 */
package app.base.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.Resources;
import android.os.Build;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

import app.startup.BaseCloudApplication;
import app.util.BitmapHolder;
import app.util.Utilities;
import e.a.a.a.c.bitmap.BitmapUtils;
import app.base.AppContext;

import java.lang.ref.WeakReference;

public class TaskDescriptionUpdater {

    public WeakReference<Activity> activityRef;

    public TaskDescriptionUpdater(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void applyTaskDescription() {
        // Does nothing once the activity has been collected.
        Activity activity = Utilities.getReferent(activityRef);
        if (activity == null) {
            return;
        }

        // This TaskDescription constructor exists only from Lollipop, so older devices are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Resources res = CloudApplication.getInstance().getResources();

            String title;
            // A missing or empty activity title falls back to the application label resource.
            if (activity.getTitle() != null && activity.getTitle().length() > 0) {
                title = activity.getTitle().toString();
            } else {
                title = res.getString(activity.getApplicationInfo().labelRes);
            }

            int primaryColor = androidx.core.content.ContextCompat.getColor((BaseCloudApplication) AppContext.context, R.color.orange);

            // The app icon bitmap is decoded once and cached
            if (BitmapHolder.bitmap == null) {
                // The holder is static, so all activities share the one decoded bitmap.
                BitmapHolder.bitmap = BitmapUtils.decodeResource(res, R.drawable.common_appicon_white_144);
            }

            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(title, BitmapHolder.bitmap, primaryColor);
            activity.setTaskDescription(td);
        }
    }
}
