package app.media.server.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import androidx.core.os.CancellationSignal;

import app.api.MessageApiProvider;
import app.api.request.ContentResponseTask;
import app.api.request.RequestFactory;
import app.api.request.TransferExecutor;
import app.cloud.dao.MediaDao;
import app.content.model.SyncedMediaItem;
import app.di.activities.AppComponent;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gallery's server photos mirrored into the media table: a full listing, then the change log. */
@RunWith(RobolectricTestRunner.class)
public class ServerMediaDbBuilderTest {

    private HttpServer server;
    private RequestFactory appFactory;
    /** Reply bodies by API name. */
    private final Map<String, JSONObject> replies = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        String host = loopback.getHostAddress();
        final String url = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":"
                + server.getAddress().getPort() + "/gallery";
        server.createContext("/gallery", exchange -> {
            byte[] body;
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String api = request.getJSONObject("HEADER").getString("API");
                body = new JSONObject().put("HEADER", new JSONObject().put("RET_CODE", 0).put("RET_MSG", api))
                        .put("BODY", replies.get(api)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        // The app's requests, sent to this server instead of the service's host.
        appFactory = ContentResponseTask.connectionFactory;
        ContentResponseTask.connectionFactory = new RequestFactory() {
            @Override
            public TransferExecutor create(String serviceUrl, String service, String api, String deviceId, JSONObject body,
                                           boolean secure, boolean checkUserChanged, int networkType) {
                return super.create(url, service, api, deviceId, body, secure, checkUserChanged, networkType);
            }
        };

        CloudPreferenceManager prefs = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        prefs.saveLoginInfo(77L, 5L, 3L, 1L, "user@example.com", "auth-key", false);
        prefs.setAccessToken("token-1", null);
    }

    @After
    public void stopServer() {
        ContentResponseTask.connectionFactory = appFactory;
        server.stop(0);
        // The media helper is one per process, with its file: its made-up rows would reach the next tests'
        // galleries, whose thumbnail downloads of them then race a logout.
        ((AppComponent) CloudApplication.getInstance().getPreferences()).getJsonFactory().getWritableDb().delete("media", null, null);
    }

    private static JSONObject photo(long fileId, String name) throws Exception {
        return new JSONObject().put("FILE_ID", fileId).put("FILE_NAME", name).put("FILE_TYPE", 1).put("FILE_SIZE", 2048)
                .put("THUMBNAIL_URI", "/thumb/" + fileId).put("DOWNLOAD_URI", "/down/" + fileId);
    }

    @Test
    public void fullListingThenChangeLogKeepTheTableInStep() throws Exception {
        AppComponent app = (AppComponent) CloudApplication.getInstance().getPreferences();
        MediaDao media = app.getJsonFactory();
        ServerMediaDbBuilder builder = new ServerMediaDbBuilder(app.getStateMachine(), media,
                MessageApiProvider.provideMessageApi(app.storageModule), app.getHttpClient());
        SQLiteDatabase db = media.getWritableDb();

        replies.put("GetList", new JSONObject().put("LAST_CHANGE_LOG_ID", 100).put("MARKER_START", 0)
                .put("GALLERY_LIST", new JSONArray().put(photo(11, "a.jpg")).put(photo(12, "b.jpg"))));
        assertEquals(0, builder.syncAll("test", new CancellationSignal()));
        SyncedMediaItem a = media.getByServerFileId(db, 11);
        assertNotNull(a);
        assertEquals("a.jpg", a.serverData.serverFileName);
        assertNotNull(media.getByServerFileId(db, 12));
        assertEquals(100L, ((CloudPreferenceManager) app.getHttpClient()).getLocalLastChangeLogId());

        // Nothing new on the server.
        replies.put("GetLastChangeLogId", new JSONObject().put("LAST_CHANGE_LOG_ID", 100));
        assertEquals(100005, builder.syncAll("test", new CancellationSignal()));

        // a.jpg was deleted on the server and b.jpg renamed.
        replies.put("GetLastChangeLogId", new JSONObject().put("LAST_CHANGE_LOG_ID", 102));
        replies.put("GetChangeLog", new JSONObject().put("CHANGE_LOG_LIST", new JSONArray()
                .put(new JSONObject().put("CHANGE_LOG_ID", 101).put("ACTION", 2).put("FILE_ID", 11)
                        .put("FILE_NAME", "a.jpg").put("FILE_TYPE", 1))
                .put(photo(12, "c.jpg").put("CHANGE_LOG_ID", 102).put("ACTION", 4))));
        assertEquals(0, builder.syncAll("test", new CancellationSignal()));
        assertNull(media.getByServerFileId(db, 11));
        assertEquals("c.jpg", media.getByServerFileId(db, 12).serverData.serverFileName);
        assertEquals(102L, ((CloudPreferenceManager) app.getHttpClient()).getLocalLastChangeLogId());
    }
}
