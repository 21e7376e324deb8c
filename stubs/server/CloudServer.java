/*
 * A small working replacement of the app's servers (a stand-in, README "The replacement servers"),
 * on the JDK's own HTTP server: the JSON envelope API (POST of {HEADER, BODY} to /csbox/<group>),
 * the file storage (/csbox/<group>_fs), the REST services (story, search) and plain stand-ins for
 * the outside services (SSO sign-in, logs, statistics, ads). Every answer comes from its State.
 *
 *   java -cp <classpath> server.CloudServer [port]     (README: mvn -q exec:java@server)
 *
 * The app is pointed at it by the system property cloud.server (AppConfig.SERVER_PROPERTY).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class CloudServer {

    /** Answers one envelope call: the reply BODY, or a Fail. */
    public interface Rpc {
        JsonObject answer(Call call) throws Fail;
    }

    /** Answers a plain HTTP request under a path prefix (storage, REST services, stand-ins). */
    public interface Route {
        void handle(HttpExchange exchange, String rest) throws IOException;
    }

    /** A RET_CODE other than 0, with the BODY that goes with it (may be null). */
    public static final class Fail extends Exception {
        public final int code;
        public final JsonObject body;

        public Fail(int code, String message, JsonObject body) {
            super(message);
            this.code = code;
            this.body = body;
        }

        public Fail(int code, String message) {
            this(code, message, null);
        }
    }

    /** One envelope call: its path, HEADER and BODY, and the signed-in user it names. */
    public static final class Call {
        public final String path;
        public final JsonObject header;
        public final JsonObject body;
        public final State state;

        Call(String path, JsonObject header, JsonObject body, State state) {
            this.path = path;
            this.header = header;
            this.body = body;
            this.state = state;
        }

        /** The user of USER_ID whose ACCESS_TOKEN matches; else 16000 (the session is reset). */
        public State.User user() throws Fail {
            State.User user = state.users.get(header.has("USER_ID") ? header.get("USER_ID").getAsLong() : -1L);
            if (user == null || user.token == null || !user.token.equals(string(header, "ACCESS_TOKEN"))) {
                throw new Fail(16000, "not signed in");
            }
            return user;
        }
    }

    public final State state = new State();
    /** The id tokens that the SSO stand-in gave out: the SSO login id of each. */
    public final Map<String, String> idTokens = new ConcurrentHashMap<>();
    /** What the log and statistics addresses received, one line each (SsoStandIn). */
    public final List<String> logs = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final Map<String, Rpc> calls = new ConcurrentHashMap<>();
    private final TreeMap<String, Route> routes = new TreeMap<>();

    public CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "cloud-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::dispatch);
        AccountGroup.register(this);
        SsoStandIn.register(this);
        FileGroup.register(this);
        HiddenGroup.register(this);
        LinkShareGroup.register(this);
        ClubPhoneGroup.register(this);
        StoryGroup.register(this);
        SearchGroup.register(this);
    }

    /** Starts a server on this machine's loopback address (port 0: any free port). */
    public static CloudServer start(int port) throws IOException {
        CloudServer server = new CloudServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("cloud server: " + server.baseUrl() + "  (run the app with -Dcloud.server=" + server.baseUrl() + ")");
    }

    /** http://127.0.0.1:PORT, the value of the app's cloud.server setting. */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** An envelope call at a path (/csbox/user ...) under its HEADER DOMAIN and API. */
    public void rpc(String path, String domain, String api, Rpc rpc) {
        calls.put(path + "#" + domain + "/" + api, rpc);
    }

    /** Every envelope call at a path that no rpc names (the log addresses). */
    public void rpcAll(String path, Rpc rpc) {
        calls.put(path + "#*", rpc);
    }

    /** Plain requests under a path prefix; the longest registered prefix of a path answers it. */
    public synchronized void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = null;
            String prefix = null;
            synchronized (this) {
                for (Map.Entry<String, Route> entry : routes.entrySet()) {
                    if (path.startsWith(entry.getKey()) && (prefix == null || entry.getKey().length() > prefix.length())) {
                        prefix = entry.getKey();
                        route = entry.getValue();
                    }
                }
            }
            if (route != null) {
                route.handle(exchange, path.substring(prefix.length()));
            } else if ("POST".equals(exchange.getRequestMethod())) {
                envelope(exchange, path);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void envelope(HttpExchange exchange, String path) throws IOException {
        JsonObject request = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject header = request.has("HEADER") ? request.getAsJsonObject("HEADER") : new JsonObject();
        JsonObject body = request.has("BODY") && request.get("BODY").isJsonObject() ? request.getAsJsonObject("BODY") : new JsonObject();
        String name = string(header, "DOMAIN") + "/" + string(header, "API");
        Rpc rpc = calls.get(path + "#" + name);
        if (rpc == null) {
            rpc = calls.get(path + "#*");
        }
        sendJson(exchange, reply(rpc, new Call(path, header, body, state), name));
    }

    /** The envelope reply of one call; RET_CODE 1 for a call that this server does not know. */
    JsonObject reply(Rpc rpc, Call call, String name) {
        int code = 0;
        String message = "";
        JsonObject body;
        try {
            if (rpc == null) {
                throw new Fail(1, "unknown call " + call.path + " " + name);
            }
            synchronized (state) {
                body = rpc.answer(call);
            }
        } catch (Fail fail) {
            code = fail.code;
            message = fail.getMessage();
            body = fail.body;
        }
        JsonObject head = new JsonObject();
        head.addProperty("RET_CODE", code);
        head.addProperty("RET_MSG", message == null ? "" : message);
        JsonObject reply = new JsonObject();
        reply.add("HEADER", head);
        reply.add("BODY", body == null ? new JsonObject() : body);
        if (code != 0) {
            System.out.println("cloud server: " + call.path + " " + name + " -> " + code + " " + message);
        }
        return reply;
    }

    // Shared helpers for the groups.

    public static String string(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public static long number(JsonObject json, String key, long otherwise) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? otherwise : value.getAsLong();
    }

    public static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json;charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
