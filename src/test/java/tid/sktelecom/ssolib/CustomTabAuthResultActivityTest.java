package tid.sktelecom.ssolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in: the screen that waits for the browser's sign-in result. */
@RunWith(RobolectricTestRunner.class)
public class CustomTabAuthResultActivityTest {

    @Test
    public void opensWhenStartedWithoutTheParameterBundle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomTabAuthResultActivity.class);
        intent.putExtra("authRequest", "https://sso.example.invalid/auth/authorize.do?a=1");
        CustomTabAuthResultActivity activity = Robolectric.buildActivity(CustomTabAuthResultActivity.class, intent).create().get();
        assertEquals("https://sso.example.invalid/auth/authorize.do?a=1", activity.authRequestUrl);
        assertNull(activity.loginParam);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void readsTheCodeWhenAnotherValueHoldsAQuoteOrAnEncodedPercent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomTabAuthResultActivity.class);
        CustomTabAuthResultActivity activity = Robolectric.buildActivity(CustomTabAuthResultActivity.class, intent).create().get();
        assertEquals("abc", activity.parseAuthCode("code=abc&state=say%20%22hi%22"));
        assertEquals("abc", activity.parseAuthCode("code=abc&state=50%25"));
    }
}
