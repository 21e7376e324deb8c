package tid.sktelecom.ssolib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.sso.auth.ResultCode;
import app.util.CloudUtils;
import j0.a.a.sso_storage.EncryptedPreferences;

import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tid.sktelecom.ssolib.model.SSORequest;

/** Sign-in through the web page, once the server's key has been fetched. */
@RunWith(RobolectricTestRunner.class)
public class PreAuthorizeListenerTest {

    @Test
    public void serviceTypeTheLibraryDoesNotTakeIsReportedAsAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SSOInterface.dbHandler = null;
        SSOInterface.initializeSDK(app, "cloud", "cloud", false, false);
        RSAPublicKey key = (RSAPublicKey) KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
        EncryptedPreferences prefs = new EncryptedPreferences(app);
        prefs.putEncrypted("PREF_RSA_KID", "kid-1");
        prefs.putEncrypted("PREF_RSA_MODULUS", CloudUtils.encodeBase64Url(key.getModulus().toByteArray()));
        prefs.putEncrypted("PREF_RSA_EXPONENT", CloudUtils.encodeBase64Url(key.getPublicExponent().toByteArray()));

        final HashMap<String, String>[] result = new HashMap[1];
        // "90" is what a login redirected after an invalid token retries with.
        PreAuthorizeListener listener = new PreAuthorizeListener(new SSOInterface(), map -> result[0] = map, null, false,
                prefs, new HashMap<String, String>(), new SSORequest(), "90", false, false, null, null, null);
        listener.onResult("OK", null);

        for (int i = 0; i < 50 && result[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ResultCode.COMMON_ERROR_INVAILD_PARAM.code, result[0].get("error"));
    }
}
