package app.share.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.content.model.SortField;
import app.content.model.SortOrder;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shared folder's contents, listed through the app's share API against a server on the loopback interface. */
@RunWith(RobolectricTestRunner.class)
public class GetListApiTest {

    private HttpServer server;
    private String url;
    private JSONObject request;
    private String reply;

    @Before
    public void startServerAndSignIn() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        String host = loopback.getHostAddress();
        url = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort() + "/share";
        server.createContext("/share", exchange -> {
            try {
                request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (org.json.JSONException e) {
                throw new java.io.IOException(e);
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        CloudPreferenceManager prefs = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        prefs.saveLoginInfo(77L, 5L, 3L, 1L, "user@example.com", "auth-key", false);
        prefs.setAccessToken("token-1", null);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private GetListApi run(long markerStart, long markerCount) {
        GetListApi api = new GetListApi(40L, 41L, markerStart, markerCount, SortField.NAME, SortOrder.DESC);
        api.url = url;
        api.run();
        return api;
    }

    private static String ok(JSONObject body) throws Exception {
        return new JSONObject().put("HEADER", new JSONObject().put("RET_CODE", 0).put("RET_MSG", "ok"))
                .put("BODY", body).toString();
    }

    @Test
    public void folderPageIsRequestedAndParsedIntoTaggedEntries() throws Exception {
        JSONObject body = new JSONObject().put("MARKER_START", 20).put("PERMISSION", 1).put("PRIORITY", 1)
                .put("FOLDER_NAME", "여행")
                .put("FOLDER_LIST", new JSONArray().put(new JSONObject().put("FOLDER_ID", 50).put("FOLDER_NAME", "sub")))
                .put("FILE_LIST", new JSONArray().put(new JSONObject().put("FILE_ID", 60).put("FILE_NAME", "a.jpg")
                        .put("FILE_SIZE", 1234)));
        reply = ok(body);

        GetListApi api = run(0, 2);

        JSONObject header = request.getJSONObject("HEADER");
        assertEquals("GetList", header.getString("API"));
        assertEquals(77L, header.getLong("USER_ID"));
        assertEquals("token-1", header.getString("ACCESS_TOKEN"));
        JSONObject sent = request.getJSONObject("BODY");
        assertEquals(40L, sent.getLong("SHARE_FOLDER_ID"));
        assertEquals(41L, sent.getLong("FOLDER_ID"));
        assertEquals(0L, sent.getLong("MARKER_START"));
        assertEquals(2L, sent.getLong("MARKER_COUNT"));
        assertEquals("N", sent.getString("SORT"));
        assertEquals(1, sent.getInt("ORDER"));

        assertEquals(0, api.response.code);
        assertEquals("여행", api.folderName);
        assertEquals(2, api.files.size());
        FileData file = api.files.get(0);          // PRIORITY other than 0: files first
        FileData folder = api.files.get(1);
        assertEquals(60L, file.fileId);
        assertEquals("a.jpg", file.fileName);
        assertEquals(1234L, file.fileSize);
        assertEquals(50L, folder.folderId);
        assertEquals("sub", folder.fileName);
        for (FileData entry : api.files) {
            assertEquals(40L, entry.shareFolderId);
            assertEquals(41L, entry.parentFolderId);
            assertEquals(1, entry.sharePermission);
            assertTrue(entry.sharedYn);
        }
        assertFalse(api.reachedEnd);                // a full page from a non-zero marker

        reply = ok(body.put("PRIORITY", 0).put("MARKER_START", 0));
        api = run(-1, 0);
        assertFalse(request.getJSONObject("BODY").has("MARKER_START"));
        assertEquals("sub", api.files.get(0).fileName);   // folders first
        assertTrue(api.reachedEnd);
    }

    @Test
    public void serverErrorsAndBrokenRepliesAreReported() throws Exception {
        reply = new JSONObject().put("HEADER", new JSONObject().put("RET_CODE", 51101).put("RET_MSG", "no folder"))
                .put("BODY", new JSONObject()).toString();
        GetListApi api = run(0, 20);
        assertEquals(51101, api.response.code);

        reply = ok(new JSONObject().put("MARKER_START", 0).put("PERMISSION", 1).put("PRIORITY", 0)
                .put("FOLDER_LIST", new JSONArray()).put("FILE_LIST", new JSONArray()));   // no FOLDER_NAME
        api = run(0, 20);
        assertEquals(101, api.response.code);

        CloudPreferenceManager prefs = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        prefs.saveLoginInfo(-1L, -1L, 0L, 0L, null, null, false);
        request = null;
        api = run(0, 20);
        assertEquals(2, api.response.code);         // signed out: nothing is sent
        assertEquals(null, request);
    }
}
