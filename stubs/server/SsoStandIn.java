/*
 * Plain stand-ins for the outside services that are not rebuilt (part of the replacement servers in
 * stubs/server; README): the SSO sign-in service (the app list, the RSA key made at start, the
 * authorize page, logout), the crash, network-type and statistics logs (accepted and kept in
 * CloudServer.logs), the marketing push and banner statistics (accepted) and ads (no creatives).
 *
 * The authorize page stands for the SSO sign-in form: asked with the user's login_id (as the user
 * would type it), it gives out an id token for that login and calls the app's bridge,
 * AndroidAppSSO.loginResult, with the result.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.UUID;

final class SsoStandIn {

    static final String CLIENT_ID = "YOUR_SSO_CLIENT_ID";
    static final String CLIENT_SECRET = UUID.randomUUID().toString();

    private SsoStandIn() {
    }

    static void register(CloudServer server) {
        RSAPublicKey key;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = (RSAPublicKey) generator.generateKeyPair().getPublic();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String kid = UUID.randomUUID().toString();
        server.route("/auth/api/v1/keys.do", (exchange, rest) -> {
            JsonObject body = new JsonObject();
            body.addProperty("kid", kid);
            body.addProperty("n", key.getModulus().toString(16));
            body.addProperty("e", key.getPublicExponent().toString(16));
            CloudServer.sendJson(exchange, body);
        });
        server.route("/auth/authorize.do", (exchange, rest) -> authorize(server, exchange));
        server.route("/sso/api/v1/applist.do", (exchange, rest) -> {
            JsonObject body = new JsonObject();
            body.add("app_pkg_list", new com.google.gson.JsonArray());
            CloudServer.sendJson(exchange, body);
        });
        server.route("/sso/api/v1/ssologout.do", (exchange, rest) -> {
            server.logs.add("sso logout " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            CloudServer.sendJson(exchange, new JsonObject());
        });
        CloudServer.Rpc log = call -> {
            server.logs.add(call.path + " " + CloudServer.string(call.header, "DOMAIN") + "/"
                    + CloudServer.string(call.header, "API") + " " + call.body);
            return new JsonObject();
        };
        server.rpcAll("/clilog/crash", log);
        server.rpcAll("/s/l", log);
        server.route("/gateway/v1/", (exchange, rest) -> {
            server.logs.add("gateway " + rest + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonObject body = new JsonObject();
            if (rest.equals("creatives")) {
                body.add("creatives", new com.google.gson.JsonArray());
            }
            CloudServer.sendJson(exchange, body);
        });
        server.route("/view/v1/", (exchange, rest) -> CloudServer.sendJson(exchange, new JsonObject()));
    }

    /** The sign-in page: the result for the query's login_id, handed to the app's bridge. */
    private static void authorize(CloudServer server, HttpExchange exchange) throws IOException {
        String loginId = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("login_id=")) {
                loginId = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
            }
        }
        if (loginId == null || loginId.isEmpty()) {
            CloudServer.send(exchange, 400, "text/html", "<html><body>login_id?</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String idToken = UUID.randomUUID().toString();
        server.idTokens.put(idToken, loginId);
        String result = "sso_login_id=" + loginId + "&id_token=" + idToken + "&ist=10&local_auto_login_yn=N";
        String page = "<html><body><script>AndroidAppSSO.loginResult(\"" + result + "\");</script></body></html>";
        CloudServer.send(exchange, 200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
