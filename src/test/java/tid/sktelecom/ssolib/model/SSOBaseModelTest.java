package tid.sktelecom.ssolib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.sso.auth.JsonUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in: a request turned into its query string, and the server's answer parsed back. */
@RunWith(RobolectricTestRunner.class)
public class SSOBaseModelTest {

    @Test
    public void requestBecomesQueryStringAndResponseIsParsed() {
        SSOThirdPartyRequest request = new SSOThirdPartyRequest();
        request.setClientId("cloud");
        request.setNonce("n-1");
        request.setServerUrl("https://sso.example.invalid");
        assertEquals("client_id=cloud&nonce=n-1&serverUrl=https://sso.example.invalid", request.getQueryString());
        assertEquals("", new SSOThirdPartyRequest().getQueryString());

        SSOResponse response = JsonUtil.fromJson("{\"sso_login_id\":\"user1\",\"expires_in\":\"3600\","
                + "\"sso_token_set\":{\"sso_token\":\"T\",\"sso_login_id\":\"inner\"},"
                + "\"access_token_set\":{\"access_token\":\"A\"},\"channel_data\":{\"ch\":\"7\"}}", SSOResponse.class);
        assertEquals("user1", response.getSSOLoginID());
        assertEquals("3600", response.getExpiresIn());
        assertEquals("A", response.getAccessTokenSet().getAccessToken());
        assertEquals("T", response.sso_token_set.getSSOToken());
        assertEquals("7", response.getChannelData().get("ch"));

        // Nested objects are flattened into the same query string.
        Set<String> pairs = new HashSet<>(Arrays.asList(response.getQueryString().split("&")));
        assertEquals(new HashSet<>(Arrays.asList("sso_login_id=user1", "expires_in=3600", "sso_token=T",
                "sso_login_id=inner", "access_token=A", "ch=7")), pairs);

        assertNull(JsonUtil.fromJson("{not json", SSOResponse.class));
    }
}
