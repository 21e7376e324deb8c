package app.settings.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CloudServer;

/** Logging out, also of the other apps, ends the session here and the SSO login. */
@RunWith(RobolectricTestRunner.class)
public class AccountStorageInfoFragmentTest {

    @Test
    public void logoutWithOtherAppsEndsTheSessionAndTheSsoLogin() throws Exception {
        CloudServer server = SignIn.server();
        HomeGMActivity home = SignIn.asNewUser("logout@example.com");
        SettingActivity.launchAccountInfo(home);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
        AccountStorageInfoFragment page = SignIn.await(() -> {
            for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AccountStorageInfoFragment) {
                    return (AccountStorageInfoFragment) fragment;
                }
            }
            return null;
        });

        page.requestLogout(true, false);   // the logout dialog with "also log out of other apps" checked, confirmed

        assertEquals(HomeGMActivity.class.getName(), SignIn.started(HomeGMActivity.class).getComponent().getClassName());
        assertFalse(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getUserId() > 0);
        assertTrue(SignIn.await(() -> server.logs.stream().anyMatch(line -> line.startsWith("sso logout")) ? true : null));
    }
}
