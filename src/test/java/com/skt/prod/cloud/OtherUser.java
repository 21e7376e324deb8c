package com.skt.prod.cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.CloudServer;
import server.State;

/**
 * For tests: another person of the replacement, who acts on their own phone while the test's user
 * is signed in here: made in the replacement's state, calling it in its envelope as the app does.
 */
public final class OtherUser {

    public final State.User user;

    /** A new user of the replacement with their disk. */
    public OtherUser(String loginId) throws Exception {
        SignIn.newLogin(loginId);
        State state = SignIn.server().state;
        synchronized (state) {
            user = new State.User();
            user.id = state.newId();
            user.loginId = loginId;
            user.nickname = loginId;
            user.token = "token-" + loginId;
            state.users.put(user.id, user);
            user.diskId = state.newDisk(user, false).id;
        }
    }

    /** The signed-in user of that login, acting through the same calls. */
    public OtherUser(State.User user) {
        this.user = user;
    }

    /** One call of that group (path /csbox/GROUP, DOMAIN GROUP): its BODY; fails on a RET_CODE other than 0. */
    public JsonObject call(String group, String api, JsonObject body) throws Exception {
        JsonObject header = new JsonObject();
        header.addProperty("DOMAIN", group);
        header.addProperty("API", api);
        header.addProperty("USER_ID", user.id);
        header.addProperty("ACCESS_TOKEN", user.token);
        JsonObject request = new JsonObject();
        request.add("HEADER", header);
        request.add("BODY", body);
        CloudServer server = SignIn.server();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/csbox/" + group).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply;
        try (InputStream in = connection.getInputStream()) {
            reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        if (reply.getAsJsonObject("HEADER").get("RET_CODE").getAsInt() != 0) {
            throw new AssertionError(api + ": " + reply);
        }
        return reply.getAsJsonObject("BODY");
    }
}
