package app.ui.secondstep;

import static app.browse.main.ListScreens.idle;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import app.password.ui.PasswordSetFragment;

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

/** Settings → app lock → the switch on → a new password typed twice turns the lock on. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "app.ui.secondstep")
public class AppLockSettingTest {

    /** Taps the view as a person does: it has to be on the screen, with a size. */
    private static void tap(View view) {
        idle();
        assertTrue(view + " is not on the screen", view.isShown() && view.getGlobalVisibleRect(new Rect()) && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        idle();
    }

    /**
     * A phone draws frames, which end the settings pager's slide to its new page; the host draws
     * none (robolectric#2007), so the pager's scroll is computed here as the frames would.
     */
    private static void slide(SettingActivity settings) {
        for (int i = 0; i < 3; i++) {
            settings.pager.computeScroll();
            idle();
        }
    }

    @Test
    public void theLockSwitchOpensThePasswordPageAndTheTypedPasswordTurnsTheLockOn() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("app-lock");
        tap(home.findViewById(R.id.etc));
        tap(home.findViewById(R.id.iv_etc_setting));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
        tap(settings.findViewById(R.id.siv_fragment_setting_main_second_step_verification));
        slide(settings);
        SecondStepFragment lockPage = (SecondStepFragment) settings.getCurrentPageFragment();

        tap(lockPage.lockSwitch.viewHolder.switchView);
        slide(settings);
        View keypad = ((PasswordSetFragment) settings.getCurrentPageFragment()).getView().findViewById(R.id.nkv_fragment_base_password);
        for (char c : "24682468".toCharArray()) {
            tap(keypad.findViewWithTag(c - '1'));
        }

        slide(settings);
        assertTrue(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isSecondStepVerificationEnabled());
        assertSame(lockPage, settings.getCurrentPageFragment());
        assertTrue(lockPage.lockSwitch.isSwitchChecked());
    }
}
