package tid.sktelecom.ssolib;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.sso.auth.ResultCode;
import j0.a.a.sso_storage.EncryptedPreferences;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in library: a failed request leaves the library free for the next one. */
@RunWith(RobolectricTestRunner.class)
public class SSOInterfaceTest {

    @Test
    public void tokenCheckWithBrokenCachedKeyDoesNotBlockLaterRequests() {
        Application app = RuntimeEnvironment.getApplication();
        SSOInterface.dbHandler = null;
        SSOInterface.initializeSDK(app, "cloud", "cloud", false, false);
        SSOInterface.getDBHandler(app).saveToken("user1", "session-1", "token-1", "Y", 2000L, false);
        // A key id is cached, but the key's modulus and exponent are not usable.
        EncryptedPreferences prefs = new EncryptedPreferences(app);
        prefs.putEncrypted("PREF_RSA_KID", "kid-1");
        prefs.putEncrypted("PREF_RSA_MODULUS", "");
        prefs.putEncrypted("PREF_RSA_EXPONENT", "");

        SSOInterface sso = new SSOInterface();
        HashMap<String, String> oidc = new HashMap<>();
        assertEquals(ResultCode.COMMON_ERROR_ENCRYPT_FAIL.code, sso.ssoValidateSync(app, oidc, "user1", false).get("error"));
        // The next request is handled, not refused as a previous request still running.
        assertEquals(ResultCode.COMMON_ERROR_ENCRYPT_FAIL.code, sso.ssoValidateSync(app, oidc, "user1", false).get("error"));
    }
}
