package app.net.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.Pair;

import app.cloud.network.ConnectionFactory;
import app.net.error.ApiException;
import app.net.error.HttpException;
import app.net.task.ApiResult;
import app.net.task.ResponseUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A JSON request posted through the app's HTTP client to a server on the loopback interface. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private HttpServer server;
    private String base;
    private final Map<String, String> seen = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        String host = loopback.getHostAddress();
        if (host.contains(":")) {
            host = "[" + host + "]";
        }
        base = "http://" + host + ":" + server.getAddress().getPort();

        server.createContext("/api", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            seen.put("encoding", exchange.getRequestHeaders().getFirst("Accept-Encoding"));
            seen.put("token", exchange.getRequestHeaders().getFirst("X-Token"));
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write("{\"HEADER\":{\"RET_CODE\":0,\"RET_MSG\":\"성공\"},\n\"BODY\":{\"count\":3}}"
                        .getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, zipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zipped.toByteArray());
            }
        });
        server.createContext("/fail", exchange -> reply(exchange, 500, "text/plain", "boom".getBytes()));
        server.createContext("/html", exchange -> reply(exchange, 200, "text/html", "<html></html>".getBytes()));
        server.createContext("/image", exchange -> reply(exchange, 200, "image/png", new byte[] {1, 2, 3}));
        server.start();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int status, String type, byte[] body)
            throws java.io.IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void postsJsonAndParsesGzippedReply() throws Exception {
        ApiClient client = new ApiClient(0, new ConnectionFactory());
        client.headers.put("X-Token", "abc");
        JSONObject request = new JSONObject().put("name", "사진.jpg").put("size", 10);

        Pair<JSONObject, byte[]> reply = client.postForJson(base + "/api", request);

        assertEquals("POST", seen.get("method"));
        assertEquals("application/json;charset=utf-8", seen.get("type"));
        assertEquals("gzip", seen.get("encoding"));
        assertEquals("abc", seen.get("token"));
        assertEquals("사진.jpg", new JSONObject(seen.get("body")).getString("name"));

        ApiResult result = ResponseUtils.parseHeader(reply.first, "req-1");
        assertEquals(0, result.code);
        assertEquals("성공", result.message);
        assertEquals(3, ResponseUtils.parseBody(reply.first).getInt("count"));
        assertNull(reply.second);
    }

    @Test
    public void errorRepliesBecomeApiExceptionsAndImagesComeBackAsBytes() throws Exception {
        ApiClient client = new ApiClient(0, new ConnectionFactory());
        JSONObject request = new JSONObject().put("a", 1);

        HttpException status = expectFailure(client, base + "/fail");
        assertEquals("903", status.code);
        assertEquals(500, status.httpStatus);

        HttpException notJson = expectFailure(client, base + "/html");
        assertEquals("903", notJson.code);
        assertEquals(200, notJson.httpStatus);

        Pair<JSONObject, byte[]> image = client.postForJson(base + "/image", request);
        assertNull(image.first);
        assertArrayEquals(new byte[] {1, 2, 3}, image.second);

        try {
            client.postForJson("not a url", request);
            fail();
        } catch (ApiException e) {
            assertEquals("900", e.code);
        }

        server.stop(0);
        server = null;
        try {
            client.postForJson(base + "/api", request);
            fail();
        } catch (ApiException e) {
            assertEquals("901", e.code);
        }
    }

    private static HttpException expectFailure(ApiClient client, String url) throws Exception {
        try {
            client.postForJson(url, new JSONObject().put("a", 1));
        } catch (HttpException e) {
            return e;
        }
        throw new AssertionError("no exception for " + url);
    }
}
