package app.settings.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
import java.time.Duration;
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
            String sent = smsCode(printed, 1);
            MdnVerifyFragment codePage = page(settings, MdnVerifyFragment.class);
            codePage.authInput.setText(sent.equals("000000") ? "111111" : "000000");   // a wrong code first
            codePage.confirmButton.performClick();
            assertEquals("Wrong code (1 of 5 tries).", SignIn.await(() -> codePage.errorInfoView.getText().toString().startsWith("Wrong") ? codePage.errorInfoView.getText().toString() : null));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the buttons ignore a tap within 500 ms of the last
            codePage.resendButton.performClick();   // the code input stays shut until a new code is sent
            String resent = smsCode(printed, 2);
            SignIn.await(() -> codePage.authInput.isEnabled() ? true : null);
            codePage.authInput.setText(resent);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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

    /** The n-th code that the replacement "sent" by SMS to the test's number. */
    private static String smsCode(ByteArrayOutputStream printed, int n) throws Exception {
        return SignIn.await(() -> {
            Matcher sent = Pattern.compile("the SMS code for 01012345678 is (\\d+)").matcher(printed.toString());
            for (int i = 0; i < n; i++) {
                if (!sent.find()) {
                    return null;
                }
            }
            return sent.group(1);
        });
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
