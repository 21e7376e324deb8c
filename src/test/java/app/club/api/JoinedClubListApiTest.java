package app.club.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed-in user's club, asked of the club server (here on the loopback interface). */
@RunWith(RobolectricTestRunner.class)
public class JoinedClubListApiTest {

    private static final String CLUB = "{\"CLUB_ID\":12,\"TITLE\":\"우리 가족\",\"IMAGE_URI\":\"http://img/1\","
            + "\"CREATED_YMDT\":\"2019-03-01T10:00:00+0900\",\"CLUB_USER_ID\":34,\"LEADER_YN\":\"Y\","
            + "\"TOTAL_MEMBER_COUNT\":5}";

    private HttpServer server;
    private String url;
    private volatile String clubList;
    private volatile JSONObject received;

    @Before
    public void signInAndStartServer() throws Exception {
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .saveLoginInfo(77L, 5L, 9L, 100L, "user@example.com", "auth-key", true);
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setAccessToken("token-1", null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        String host = loopback.getHostAddress();
        url = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort() + "/club";
        server.createContext("/club", exchange -> {
            try {
                received = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (org.json.JSONException e) {
                received = null;
            }
            byte[] body = ("{\"HEADER\":{\"RET_CODE\":0,\"RET_MSG\":\"\"},\"BODY\":{\"CLUB_LIST\":" + clubList + "}}")
                    .getBytes(StandardCharsets.UTF_8);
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

    @Test
    public void joinedClubIsReadAndNoneOrTwoAreTold() throws Exception {
        clubList = "[" + CLUB + "]";
        JoinedClubListApi api = call();
        assertEquals(0, api.response.code);
        assertNotNull(api.joinedClub);
        assertEquals(12L, api.joinedClub.clubId);
        assertEquals("우리 가족", api.joinedClub.title);
        assertEquals(34L, api.joinedClub.clubUserId);
        assertTrue(api.joinedClub.leader);
        assertEquals(5, api.joinedClub.totalMemberCount);
        JSONObject header = received.getJSONObject("HEADER");
        assertEquals("GetJoinedClubList", header.getString("API"));
        assertEquals(77L, header.getLong("USER_ID"));
        assertEquals("token-1", header.getString("ACCESS_TOKEN"));

        clubList = "[]";                      // no club: success without one
        api = call();
        assertEquals(0, api.response.code);
        assertNull(api.joinedClub);

        clubList = "[" + CLUB + "," + CLUB + "]";   // more than one is a server fault
        assertEquals(101, call().response.code);

        clubList = "[{\"CLUB_ID\":12}]";      // a club without its fields
        assertEquals(101, call().response.code);
    }

    private JoinedClubListApi call() {
        JoinedClubListApi api = new JoinedClubListApi();
        api.url = url;
        api.run();
        return api;
    }
}
