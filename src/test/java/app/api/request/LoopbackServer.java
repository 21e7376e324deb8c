package app.api.request;

import app.di.activities.AppComponent;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * For tests: a server on the loopback interface that answers the app's API requests (replies by
 * API name), with the app's requests sent to it instead of the service's hosts and a signed-in
 * user (user 11, device 22, disk 33, root folder 44).
 */
public final class LoopbackServer {

    /** The reply BODY by API name (HEADER.API); an API without one gets RET_CODE 1. */
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    /** The last request by API name. */
    public final Map<String, JSONObject> requests = new ConcurrentHashMap<>();
    /** A failure code by API name, sent instead of a reply. */
    public final Map<String, Integer> failures = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final RequestFactory appFactory;

    public LoopbackServer() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        String host = loopback.getHostAddress();
        String base = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String api;
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                api = request.getJSONObject("HEADER").getString("API");
                requests.put(api, request);
            } catch (Exception e) {
                throw new IOException(e);
            }
            String body = replies.get(api);
            int code = failures.getOrDefault(api, body == null ? 1 : 0);
            String reply = "{\"HEADER\":{\"RET_CODE\":" + code + ",\"RET_MSG\":\"\"}"
                    + (code == 0 ? ",\"BODY\":" + body : "") + "}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();

        appFactory = ContentResponseTask.connectionFactory;
        ContentResponseTask.connectionFactory = new RequestFactory() {
            @Override
            public TransferExecutor create(String url, String a, String b, String c, JSONObject body,
                    boolean secure, boolean checkUser, int retry) {
                return super.create(url.replaceFirst("^https://[^/]+", base), a, b, c, body, secure, checkUser, retry);
            }
        };

        CloudPreferenceManager prefs = component().preferenceManagerProvider.get();
        prefs.saveLoginInfo(11L, 22L, 33L, 44L, "user", "sso-key", false);
        prefs.setAccessToken("token", "");
    }

    public static AppComponent component() {
        return (AppComponent) CloudApplication.getInstance().getPreferences();
    }

    public void stop() {
        ContentResponseTask.connectionFactory = appFactory;
        server.stop(0);
    }
}
