package app.auth3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.auth.CloudAuthManager;

import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The story and label services' HTTP client: it signs each request and resets a session the server rejects. */
@RunWith(RobolectricTestRunner.class)
public class RestApiHandlerTest {

    @Test
    public void requestsCarryTheSessionAndARejectedOneIsReset() throws Exception {
        // A paused screen of the app: not in front, so a reset is only flagged.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup().pause();
        CloudAuthManager auth = (CloudAuthManager) CloudAuthManager.getInstance();
        CloudPreferenceManager preferences = (CloudPreferenceManager) auth.preferences;
        preferences.saveLoginInfo(77L, 5L, 9L, 11L, "user@example.com", "auth-key", false);
        preferences.setAccessToken("at-1", "2030-01-02T03:04:05+0000");

        Map<String, String> seen = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            for (String name : new String[] {"X-AUTH_KEY", "X-ACCESS_TOKEN", "X-USER_ID", "X-DEVICE_ID"}) {
                seen.put(name, exchange.getRequestHeaders().getFirst(name));
            }
            boolean rejected = exchange.getRequestURI().getPath().equals("/rejected");
            byte[] body = (rejected ? "{\"ERR_CODE\":16001}" : "{\"cards\":[]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(rejected ? 401 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        String base = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RestApiHandler(auth)).build();
        try {
            try (Response ok = client.newCall(new Request.Builder().url(base + "/cards").build()).execute()) {
                assertEquals(200, ok.code());
                assertEquals("{\"cards\":[]}", ok.body().string());
            }
            assertEquals("auth-key", seen.get("X-AUTH_KEY"));
            assertEquals("at-1", seen.get("X-ACCESS_TOKEN"));
            assertEquals("77", seen.get("X-USER_ID"));
            assertEquals("5", seen.get("X-DEVICE_ID"));
            assertFalse(auth.getLoginState().first);

            try (Response rejected = client.newCall(new Request.Builder().url(base + "/rejected").build()).execute()) {
                assertEquals(401, rejected.code());
                assertEquals("{\"ERR_CODE\":16001}", rejected.body().string());
            }
            assertTrue(auth.getLoginState().first);

            // Once flagged, nothing more is sent until the session is reset.
            seen.clear();
            try (Response refused = client.newCall(new Request.Builder().url(base + "/cards").build()).execute()) {
                assertEquals(401, refused.code());
                assertEquals(16000, com.google.gson.JsonParser.parseString(refused.body().string())
                        .getAsJsonObject().get("ERR_CODE").getAsInt());
            }
            assertTrue(seen.isEmpty());
        } finally {
            server.stop(0);
            screen.stop().destroy();
        }
    }
}
