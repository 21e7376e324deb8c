package membership.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in: the Login call posted through the app's request stack to a server on the loopback interface. */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {

    private HttpServer server;
    private String base;
    private final Deque<String> replies = new ArrayDeque<>();
    private JSONObject lastRequest;

    @Before
    public void startServer() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        String host = loopback.getHostAddress();
        base = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
        server.createContext("/csbox/user", exchange -> {
            try {
                lastRequest = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                lastRequest = null;
            }
            byte[] body = replies.removeFirst().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private LoginApi login(String reply) {
        replies.add(reply);
        LoginApi api = new LoginApi(77L, "auth-key", "sso-token");
        api.url = base + "/csbox/user";
        api.run();
        return api;
    }

    @Test
    public void signInSendsKeysAndReadsTheNewSession() throws Exception {
        LoginApi api = login("{\"HEADER\":{\"RET_CODE\":0,\"RET_MSG\":\"OK\"},\"BODY\":{\"USER_ID\":77,\"DEVICE_ID\":5,"
                + "\"DISK_ID\":9,\"ROOT_FOLDER_ID\":11,\"ACCESS_TOKEN\":\"at-1\",\"ACCESS_TOKEN_EXPIRE_YMDT\":\"2030-01-02T03:04:05+0000\"}}");

        JSONObject header = lastRequest.getJSONObject("HEADER");
        assertEquals("Fennedex", header.getString("SERVICE"));
        assertEquals("membership", header.getString("DOMAIN"));
        assertEquals("Login", header.getString("API"));
        assertEquals(-1L, header.getLong("USER_ID"));     // nobody is signed in yet
        assertEquals("", header.getString("ACCESS_TOKEN"));
        JSONObject body = lastRequest.getJSONObject("BODY");
        assertEquals(77L, body.getLong("USER_ID"));
        assertEquals(1, body.getInt("DEVICE_TYPE"));
        assertEquals("auth-key", body.getString("AUTH_KEY"));
        assertEquals("sso-token", body.getString("AUTH_TOKEN"));

        assertEquals(0, api.response.code);
        assertEquals(77L, api.resultUserId);
        assertEquals(5L, api.deviceId);
        assertEquals(9L, api.diskId);
        assertEquals(11L, api.rootFolderId);
        assertEquals("at-1", api.accessToken);
        assertEquals("2030-01-02T03:04:05+0000", api.accessTokenExpireYmdt);
        assertNull(api.blockPeriod);
    }

    @Test
    public void blockedDormantAndIncompleteRepliesAreTold() {
        LoginApi blocked = login("{\"HEADER\":{\"RET_CODE\":51716},\"BODY\":{\"BLOCK_INFO\":{"
                + "\"BLOCK_START_YMDT\":\"2026-01-01T00:00:00+0000\",\"BLOCK_END_YMDT\":\"2026-01-08T00:00:00+0000\",\"BLOCK_TYPE\":1}}}");
        assertEquals(51716, blocked.response.code);
        assertEquals(1767225600000L, blocked.blockPeriod.startTime);
        assertEquals(1767225600000L + 7 * 86400000L, blocked.blockPeriod.endTime);

        // A block without its period can't be shown: the reply counts as unreadable.
        assertEquals(101, login("{\"HEADER\":{\"RET_CODE\":51716},\"BODY\":{}}").response.code);

        LoginApi dormant = login("{\"HEADER\":{\"RET_CODE\":51723},\"BODY\":{\"DORM_RLSE_YN\":\"Y\"}}");
        assertEquals(51723, dormant.response.code);
        assertTrue(dormant.dormRelease);
        assertFalse(login("{\"HEADER\":{\"RET_CODE\":51723},\"BODY\":{}}").dormRelease);

        // A success without the access token is no session.
        assertEquals(101, login("{\"HEADER\":{\"RET_CODE\":0},\"BODY\":{\"USER_ID\":77,\"DEVICE_ID\":5,"
                + "\"DISK_ID\":9,\"ROOT_FOLDER_ID\":11}}").response.code);

        // Service unavailable: the notice text comes with the reply.
        LoginApi closed = login("{\"HEADER\":{\"RET_CODE\":9000},\"BODY\":{\"CONTENT\":\"점검 중\",\"RET_MESSAGE\":\"m\"}}");
        assertEquals(9000, closed.response.code);
        assertEquals("점검 중", closed.content);
    }
}
