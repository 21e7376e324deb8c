package app.helper;

import android.app.Activity;

import com.skt.prod.cloud.R;

import app.ui.dialog.CloudDialog;
import app.util3.TaskRegistry;

/**
 * Guides the club screens show when the club server refuses an invitation: the user has not
 * signed up for clubs yet (63406), or has too few points to join (63408). Each is a message
 * dialog kept in the activity's task group, so it closes with the activity.
 */
public final class ClubHelper {
    private ClubHelper() {
    }

    public static void showSignUpGuide(Activity activity) {
        showGuide(activity, R.string.club_sign_up_guide_desc);
    }

    public static void showPointShortageGuide(Activity activity) {
        showGuide(activity, R.string.club_point_shortage_guide_desc);
    }

    private static void showGuide(Activity activity, int messageRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CloudDialog dialog = CloudDialog.showTextMessage(activity, null, activity.getString(messageRes), null);
        if (activity instanceof TaskRegistry.TaskKey) {
            TaskRegistry.getOrCreateGroup((TaskRegistry.TaskKey) activity).addTask(dialog);
        }
        dialog.showDialog();
    }
}
