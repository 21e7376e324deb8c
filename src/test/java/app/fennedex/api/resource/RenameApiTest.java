package app.fennedex.api.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

/** Renaming an item of the hidden folder through its API, against a server on the loopback interface. */
@RunWith(RobolectricTestRunner.class)
public class RenameApiTest {

    private HttpServer server;
    private String url;
    private JSONObject sent;
    private JSONObject replyBody;

    @Before
    public void startServerAndSignIn() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        String host = loopback.getHostAddress();
        url = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort() + "/secret";
        server.createContext("/secret", exchange -> {
            byte[] body;
            try {
                sent = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = new JSONObject().put("HEADER", new JSONObject().put("RET_CODE", 0).put("RET_MSG", "ok"))
                        .put("BODY", replyBody).toString().getBytes(StandardCharsets.UTF_8);
            } catch (org.json.JSONException e) {
                throw new java.io.IOException(e);
            }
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

    private RenameApi rename(FileData item, String name) {
        RenameApi api = new RenameApi("secret-1", 40L, item, name);
        api.url = url;
        api.run();
        return api;
    }

    private static JSONObject list(String key, String nameKey, String name, int code) throws Exception {
        return new JSONObject().put(key, new JSONArray().put(new JSONObject().put(nameKey, name).put("RET_CODE", code)));
    }

    @Test
    public void renamedItemTakesTheServersNameAndItsErrorCodeIsPassedOn() throws Exception {
        FileData photo = new FileData();
        photo.fileId = 9L;
        photo.fileName = "IMG_1.jpg";
        replyBody = list("FILE_LIST", "FILE_NAME", "여행 (1).jpg", 0);

        RenameApi api = rename(photo, "여행.jpg");

        assertEquals(0, api.response.code);
        assertEquals("여행 (1).jpg", api.renamedFile.fileName);
        assertEquals(9L, api.renamedFile.fileId);
        assertEquals("IMG_1.jpg", photo.fileName);
        JSONObject body = sent.getJSONObject("BODY");
        assertEquals("secret-1", body.getString("SECRET_TOKEN"));
        assertEquals(0, body.getJSONArray("FOLDER_LIST").length());
        JSONObject item = body.getJSONArray("FILE_LIST").getJSONObject(0);
        assertEquals(40L, item.getLong("DISK_ID"));
        assertEquals(9L, item.getLong("FILE_ID"));
        assertEquals("여행.jpg", item.getString("FILE_NAME"));

        // A folder whose new name the server refuses: the item's code is the result.
        FileData folder = new FileData();
        folder.subType = 2;
        folder.folderId = 12L;
        replyBody = list("FOLDER_LIST", "FOLDER_NAME", "사진", 3104);
        api = rename(folder, "사진");
        assertEquals(3104, api.response.code);
        assertNull(api.renamedFile);
        assertEquals(12L, sent.getJSONObject("BODY").getJSONArray("FOLDER_LIST").getJSONObject(0).getLong("FOLDER_ID"));

        // A reply without the item.
        replyBody = new JSONObject();
        assertEquals(101, rename(photo, "b.jpg").response.code);
    }
}
