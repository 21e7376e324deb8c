package app.settings.fragments;

import static app.ui.secondstep.AppLockSettingTest.settingRow;
import static app.ui.secondstep.AppLockSettingTest.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.AuthActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;

/** The account page's Logout row, found by its title, with "also log out of other apps" checked, ends the session here and the SSO login, at sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountStorageInfoFragmentTest {

    @Test
    public void logoutWithOtherAppsEndsTheSessionAndTheSsoLogin() throws Exception {
        CloudServer server = SignIn.server();
        HomeGMActivity home = SignIn.asNewUser("logout@example.com");
        tap(home.findViewById(R.id.etc));
        tap(home.findViewById(R.id.tv_etc_id));   // the user's id opens the account page
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
        AccountStorageInfoFragment page = SignIn.await(() -> settings.getCurrentPageFragment() instanceof AccountStorageInfoFragment
                ? (AccountStorageInfoFragment) settings.getCurrentPageFragment() : null);

        tap(settingRow(page, R.string.setting_logout_s9));
        Dialog ask = ShadowDialog.getLatestDialog();
        tap(ask.findViewById(R.id.checkbox_delete_auto_login_plus));
        tap(ask.findViewById(R.id.llBtnPositive));
        // the SSO notice ("Log out of …?"), its one button
        tap(SignIn.await(() -> ShadowDialog.getLatestDialog() != ask ? ShadowDialog.getLatestDialog().findViewById(R.id.llBtnNegative) : null));

        Robolectric.buildActivity(HomeGMActivity.class, SignIn.started(HomeGMActivity.class)).create();   // reset: it finishes in onCreate
        SignIn.started(AuthActivity.class);
        assertFalse(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getUserId() > 0);
        assertTrue(SignIn.await(() -> server.logs.stream().anyMatch(line -> line.startsWith("sso logout")) ? true : null));
    }
}
