package app.autosave.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Auto-save of photos and videos: its start point is picked in a single-choice menu and kept. */
@RunWith(RobolectricTestRunner.class)
// Signed-in tests get a sandbox of their own: the app keeps singletons made with the first
// application of a sandbox, which later sign-ins in that sandbox would share.
@Config(instrumentedPackages = "app.autosave.dialog")
public class StartPointMenuTest {

    @Test
    public void startPointIsChosenFromItsMenu() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("start-point");
        SettingActivity.launchAutoSaveSetting(home);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
        settings.findViewById(R.id.siv_fragment_setting_main_image_video_auto_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ImageVideoAutoSaveFragment) settings.getCurrentPageFragment()).startPointItem.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // each choice is a row with a radio mark; the second one is tapped and confirmed
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView choices = menu.findViewById(R.id.listViewCommonContextmenu);
        assertEquals(2, choices.getChildCount());
        View all = choices.getChildAt(1);
        assertTrue(all.isShown() && all.getHeight() > 0);
        choices.performItemClick(all, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) choices.getChildAt(1).findViewById(R.id.cbCheck)).isChecked());
        menu.findViewById(R.id.llBtnPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getPhotoVideoAutoSaveStartType());
    }
}
