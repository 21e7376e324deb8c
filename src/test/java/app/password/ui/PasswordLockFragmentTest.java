package app.password.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import app.util.Utilities;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.verification.InternalSecondStepVerificationIdentifyActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The app lock: the password screen the app opens, typed on its own keypad. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockFragmentTest {

    @Test
    public void theStoredPasswordUnlocksAndAWrongOneIsCounted() {
        CloudPreferenceManager prefs = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        prefs.setSecondStepVerificationEnabled(true);
        prefs.setSecondStepVerificationFingerprintEnabled(false);
        prefs.setSecondStepVerificationPassword(Utilities.hashSha256("1357"));
        prefs.resetSecondStepIdentifyFailureCount();

        InternalSecondStepVerificationIdentifyActivity activity =
                Robolectric.buildActivity(InternalSecondStepVerificationIdentifyActivity.class).setup().get();
        View keypad = activity.findViewById(R.id.nkv_fragment_base_password);
        TextView title = activity.findViewById(R.id.tv_fragment_base_password_title);

        type(keypad, "2468");
        assertEquals(1, prefs.getSecondStepIdentifyFailureCount());
        assertTrue(title.getText().toString(), title.getText().toString().startsWith(
                activity.getString(R.string.setting_password_input_mismatch_desc) + "\n"));
        assertFalse(activity.isFinishing());
        assertEquals(101, shadowOf(activity).getResultCode());

        type(keypad, "1357");
        assertEquals(0, prefs.getSecondStepIdentifyFailureCount());
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());

        // The tenth failure in a row leads to the sign-out dialog, which can't be dismissed.
        for (int i = 0; i < 9; i++) {
            prefs.increaseSecondStepIdentifyFailureCount();
        }
        activity = Robolectric.buildActivity(InternalSecondStepVerificationIdentifyActivity.class).setup().get();
        type(activity.findViewById(R.id.nkv_fragment_base_password), "2468");
        assertEquals(10, prefs.getSecondStepIdentifyFailureCount());
        PasswordLockFragment lock = (PasswordLockFragment) activity.fragment;
        assertTrue(lock.logoutDialog != null && lock.logoutDialog.isShowing());
    }

    /** Taps the digits on the keypad (keys 0-8 are 1-9, key 10 is 0). */
    private static void type(View keypad, String digits) {
        for (char c : digits.toCharArray()) {
            int key = c == '0' ? 10 : c - '1';
            keypad.findViewWithTag(key).performClick();
        }
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
