package app.ui.secondstep;

import static app.browse.main.ListScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import app.password.ui.PasswordSetFragment;
import app.story.StoryHost;

import com.skt.prod.cloud.OnScreen;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Settings → app lock → the switch on → the password page asks for a new password, typed twice it turns the lock on; settings pages as they show. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "app.ui.secondstep")
public class AppLockSettingTest {

    /** Taps the view as a person does: it has to be on the screen, with a size. */
    public static void tap(View view) {
        idle();
        assertTrue(view + " is not on the screen", view.isShown() && view.getGlobalVisibleRect(new Rect()) && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        idle();
    }

    /**
     * A phone draws frames, which end the settings pager's slide to its new page; the host draws
     * none (robolectric#2007), so the pager's scroll is computed here as the frames would.
     */
    public static void slide(SettingActivity settings) {
        for (int i = 0; i < 3; i++) {
            settings.pager.computeScroll();
            idle();
        }
    }

    /** Taps the row, then draws the pager's slide to its page as a phone does, a frame every 16 ms. */
    public static void tapAndDrawSlide(SettingActivity settings, View row) {
        idle();
        assertTrue(row + " is not on the screen", row.isShown() && row.getGlobalVisibleRect(new Rect()) && row.getWidth() > 0 && row.getHeight() > 0);
        row.performClick();
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            settings.pager.computeScroll();
        }
        idle();
    }

    /** The settings page's row that shows that title. */
    public static SettingItemView settingRow(Fragment page, int title) {
        View shown = StoryHost.withText(page.getView(), page.getString(title));
        while (!(shown instanceof SettingItemView)) {
            shown = (View) shown.getParent();
        }
        return (SettingItemView) shown;
    }

    /** Signed in as a new user, More → Settings tapped: the settings page. */
    private static SettingActivity openSettings(String login) throws Exception {
        return settingsOf(SignIn.asNewUser(login));
    }

    /** On the home screen, More → Settings tapped: the settings page. */
    public static SettingActivity settingsOf(HomeGMActivity home) throws Exception {
        tap(home.findViewById(R.id.etc));
        tap(home.findViewById(R.id.iv_etc_setting));
        return Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
    }

    @Test
    public void theLockSwitchOpensThePasswordPageAndTheTypedPasswordTurnsTheLockOn() throws Exception {
        SettingActivity settings = openSettings("app-lock");
        tap(settings.findViewById(R.id.siv_fragment_setting_main_second_step_verification));
        slide(settings);
        SecondStepFragment lockPage = (SecondStepFragment) settings.getCurrentPageFragment();

        tap(lockPage.lockSwitch.viewHolder.switchView);
        slide(settings);
        View passwordPage = ((PasswordSetFragment) settings.getCurrentPageFragment()).getView();
        TextView prompt = passwordPage.findViewById(R.id.tv_fragment_base_password_title);
        assertEquals(settings.getString(R.string.setting_password_input_new_desc), prompt.getText().toString());
        assertTrue(prompt.isShown() && prompt.getWidth() > 0);
        View keypad = passwordPage.findViewById(R.id.nkv_fragment_base_password);
        for (char c : "24682468".toCharArray()) {
            tap(keypad.findViewWithTag(c - '1'));
        }

        slide(settings);
        assertTrue(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isSecondStepVerificationEnabled());
        assertSame(lockPage, settings.getCurrentPageFragment());
        assertTrue(lockPage.lockSwitch.isSwitchChecked());
    }

    @Test
    public void aPageOpenedFromTheSettingsListHidesTheListUnderIt() throws Exception {
        SettingActivity settings = openSettings("pages-over-list");
        for (int row : new int[] {R.id.siv_fragment_setting_main_notification, R.id.siv_fragment_setting_main_delete_image_video,
                R.id.siv_fragment_setting_main_second_step_verification}) {
            SettingItemView listRow = settings.findViewById(row);
            tapAndDrawSlide(settings, listRow);
            // the list lags a little behind the page that slid over it: its rows lie under the page's, unseen
            assertTrue(settings.getCurrentPageFragment() + " shows the list's " + listRow.titleText, OnScreen.covered(listRow.viewHolder.titleView));
            settings.onBackPressed();
            slide(settings);
        }
    }

    @Test
    public void withTheLockOffChangePasswordReadsGreyed() throws Exception {
        SettingActivity settings = openSettings("lock-off");
        tap(settings.findViewById(R.id.siv_fragment_setting_main_second_step_verification));
        slide(settings);
        SettingItemView change = settingRow(settings.getCurrentPageFragment(), R.string.second_step_change_password_c1b);
        assertFalse(change.isEnabled());

        // the veil over the disabled row, laid over its title and what the title lies on
        int veil = ((GradientDrawable) change.getForeground()).getColor().getDefaultColor();
        int under = OnScreen.behind(change.viewHolder.titleView);
        int text = ColorUtils.compositeColors(change.viewHolder.titleView.getCurrentTextColor(), under);
        double greyed = ColorUtils.calculateContrast(ColorUtils.compositeColors(veil, text), ColorUtils.compositeColors(veil, under));
        assertTrue("contrast " + greyed, greyed >= 3 && greyed < ColorUtils.calculateContrast(text, under));
    }
}
