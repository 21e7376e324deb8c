package app.autosave.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.autosave.delete.DeleteBackedUpPhotosTest;
import app.browse.main.ListScreens;
import app.ui.secondstep.AppLockSettingTest;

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

        // each choice is a row with a radio mark; a new user's start point is "all"; a finger's tap on the
        // first row ("from now on") chooses it, and Confirm keeps it
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView choices = menu.findViewById(R.id.listViewCommonContextmenu);
        assertEquals(2, choices.getChildCount());
        // on a light panel as wide as a CloudDialog (280dp on this screen), each choice one line, its text beside its circle
        assertTrue(menu.getWindow().getDecorView().getWidth() >= 280 * settings.getResources().getDisplayMetrics().density);
        for (int i = 0; i < 2; i++) {
            TextView text = choices.getChildAt(i).findViewById(R.id.tvContent);
            View circle = choices.getChildAt(i).findViewById(R.id.cbCheck);
            DeleteBackedUpPhotosTest.onAPanel(text);
            assertTrue(text.getLineCount() == 1 && text.getRight() <= circle.getLeft() && text.getTop() < circle.getBottom());
        }
        assertTrue(((CheckBox) choices.getChildAt(1).findViewById(R.id.cbCheck)).isChecked());
        touch(menu, choices.getChildAt(0));
        assertTrue(((CheckBox) choices.getChildAt(0).findViewById(R.id.cbCheck)).isChecked());
        assertFalse(((CheckBox) choices.getChildAt(1).findViewById(R.id.cbCheck)).isChecked());
        AppLockSettingTest.tap(menu.findViewById(R.id.llBtnPositive));
        assertEquals(1, ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getPhotoVideoAutoSaveStartType());
    }

    /** A finger's tap on the middle of the view, as the dialog's window gets it. */
    static void touch(Dialog dialog, View view) {
        Rect shown = new Rect();
        assertTrue(view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = dialog.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ListScreens.idle();
    }
}
