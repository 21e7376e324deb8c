package com.skt.prod.cloud.activities.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.api.request.ContentResponseTask;
import app.api.request.RequestFactory;
import app.api.request.TransferExecutor;
import app.club.ClubMediaManager;
import app.common.CollectionUtil;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.ClubJoinedClubData;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Opening the club: the launcher asks the club server for the user's club and opens it, or the club creation screen. */
@RunWith(RobolectricTestRunner.class)
public class ClubLauncherActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private RequestFactory original;
    private volatile String reply;

    @Before
    public void signInAndServe() throws Exception {
        CloudPreferenceManager preferences = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        preferences.saveLoginInfo(1001L, 5L, 3L, 100L, "user", "sso-key", false);
        preferences.setAccessToken("token-1", "");

        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/csbox/club", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String host = loopback.getHostAddress().contains(":") ? "[" + loopback.getHostAddress() + "]" : loopback.getHostAddress();
        String base = "http://" + host + ":" + server.getAddress().getPort();
        // the app's requests as they are, sent to this server instead of the production host
        original = ContentResponseTask.connectionFactory;
        ContentResponseTask.connectionFactory = new RequestFactory() {
            @Override
            public TransferExecutor create(String url, String apiName, String requestId, String deviceId, JSONObject body,
                    boolean secure, boolean checkUserChanged, int networkType) {
                return super.create(url.replaceFirst("^https://[^/]+", base), apiName, requestId, deviceId, body,
                        secure, checkUserChanged, networkType);
            }
        };
    }

    @After
    public void stop() {
        ContentResponseTask.connectionFactory = original;
        server.stop(0);
    }

    private ClubLauncherActivity launch(String serverReply, ArrayList<Long> fileIds) {
        reply = serverReply;
        Intent intent = new Intent(app, ClubLauncherActivity.class);
        if (fileIds != null) {
            intent.putExtra("extra_add_file_list", fileIds);
        }
        ClubLauncherActivity launcher = Robolectric.buildActivity(ClubLauncherActivity.class, intent).setup().get();
        long deadline = System.currentTimeMillis() + 10_000;
        while (!launcher.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(launcher.isFinishing());
        return launcher;
    }

    @Test
    public void theJoinedClubOpensWithTheFilesToAdd() {
        ClubLauncherActivity launcher = launch("{\"HEADER\":{\"RET_CODE\":0,\"RET_MSG\":\"ok\"},\"BODY\":{\"CLUB_LIST\":[{"
                + "\"CLUB_ID\":31,\"TITLE\":\"가족 모임\",\"IMAGE_URI\":\"\",\"CREATED_YMDT\":\"2026-01-02T03:04:05+0900\","
                + "\"CLUB_USER_ID\":9,\"LEADER_YN\":\"Y\",\"TOTAL_MEMBER_COUNT\":4}]}}", new ArrayList<>(Arrays.asList(11L, 12L)));

        assertEquals(31L, ClubMediaManager.INSTANCE.currentClubId);   // kept for the club screens
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ClubMainActivity.class.getName(), next.getComponent().getClassName());
        ClubJoinedClubData club = next.getParcelableExtra("extra_joined_club_data");
        assertEquals(31L, club.clubId);
        assertEquals("가족 모임", club.title);
        assertTrue(club.leader);
        assertEquals(Arrays.asList(11L, 12L), next.getSerializableExtra("extra_add_file_list"));
    }

    @Test
    public void noClubLeadsToCreationAndAServerErrorClosesTheLauncher() {
        ClubLauncherActivity none = launch("{\"HEADER\":{\"RET_CODE\":0,\"RET_MSG\":\"ok\"},\"BODY\":{\"CLUB_LIST\":[]}}", null);
        Intent create = shadowOf(none).getNextStartedActivity();
        assertNotNull(create);
        assertEquals(ClubCreateActivity.class.getName(), create.getComponent().getClassName());

        ClubLauncherActivity refused = launch("{\"HEADER\":{\"RET_CODE\":63301,\"RET_MSG\":\"no\"},\"BODY\":{}}", null);
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(ShadowToast.showedCustomToast(CollectionUtil.errorMessage(63301, "no"), R.id.tv_view_common_toast));
    }
}
