package app.settings.fragments;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.ui.withdrawal.WithdrawalFragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.base.ResetProgressActivity;
import com.skt.prod.cloud.activities.main.AuthActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/** The account pages, signed in against the replacement: the phone number's SMS check, and leaving the service. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    @Test
    public void aPhoneNumberIsCheckedByTheCodeSentToIt() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("mdn@example.com");
        SettingActivity.launchChangeMdn(home, "", 0, 0, 0, false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
        ChangeMdnFragment numberPage = page(settings, ChangeMdnFragment.class);

        // The replacement prints the code that it "sends" by SMS, as the phone would show it.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            ((EditText) numberPage.getView().findViewById(R.id.phone_number)).setText("010-1234-5678");
            numberPage.getView().findViewById(R.id.right_orange_btn).performClick();   // "Send code"
            Matcher sent = Pattern.compile("the SMS code for 01012345678 is (\\d+)").matcher(SignIn.await(() -> printed.toString().contains("SMS code") ? printed.toString() : null));
            assertTrue(sent.find());
            MdnVerifyFragment codePage = page(settings, MdnVerifyFragment.class);
            codePage.authInput.setText(sent.group(1));
            codePage.confirmButton.performClick();
            SignIn.await(() -> codePage.resultDialog);   // the success notice, shown only on the server's 0
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void leavingTheServiceEndsAtSignInWithTheUsersDataCleared() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("leave@example.com");
        SettingActivity.launchAccountInfo(home);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
        page(settings, AccountStorageInfoFragment.class).getView().findViewById(R.id.tv_fragment_app_info_user_agreement_menu_delete_account).performClick();
        WithdrawalFragment leave = page(settings, WithdrawalFragment.class);

        long ssoLogouts = SignIn.server().logs.stream().filter(line -> line.startsWith("sso logout")).count();
        leave.agreeCheck.performClick();
        leave.withdrawButton.performClick();

        Robolectric.buildActivity(ResetProgressActivity.class, SignIn.started(ResetProgressActivity.class)).setup();
        SignIn.await(() -> ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getUserId() > 0 ? null : true);
        Robolectric.buildActivity(HomeGMActivity.class, SignIn.started(HomeGMActivity.class)).create();   // it finishes in onCreate
        SignIn.started(AuthActivity.class);
        assertNull(SignIn.server().state.userByLogin("leave@example.com"));
        SignIn.await(() -> SignIn.server().logs.stream().filter(line -> line.startsWith("sso logout")).count() > ssoLogouts ? true : null);
    }

    private static <T extends Fragment> T page(SettingActivity settings, Class<T> type) throws Exception {
        return SignIn.await(() -> {
            for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.isResumed()) {
                    return type.cast(fragment);
                }
            }
            return null;
        });
    }
}
