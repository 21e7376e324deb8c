package app.autosave.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Settings: the main page opens the notification page, which shows the stored choices and undoes one the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingFragmentTest {

    @Test
    public void notificationPageShowsStoredChoicesAndUndoesARefusedChange() throws Exception {
        CloudPreferenceManager preferences = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        preferences.setAdvertisingMessageAcceptanceEnabled(1);
        preferences.setStoryCardMessageAcceptanceEnabled(-1);

        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = screen.get();
        assertTrue(activity.getCurrentPageFragment() instanceof MainSettingFragment);
        activity.findViewById(R.id.siv_fragment_setting_main_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationSettingFragment page = (NotificationSettingFragment) activity.getCurrentPageFragment();
        assertEquals(activity.getString(R.string.setting_notification), page.getTitle());
        assertTrue(page.advertisingSwitch.isSwitchChecked());
        assertFalse(page.storyCardSwitch.isSwitchChecked());

        // Nobody is signed in, so the server can't take the change: the switch goes back.
        SettingItemView advertising = page.advertisingSwitch;
        advertising.viewHolder.switchView.performClick();
        assertFalse(advertising.isSwitchChecked());
        for (int i = 0; i < 500 && !advertising.isSwitchChecked(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(advertising.isSwitchChecked());
        assertEquals(1, preferences.getAdvertisingMessageAcceptanceEnabled());
        screen.pause().stop().destroy();
    }
}
