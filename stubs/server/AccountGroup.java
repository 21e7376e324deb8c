/*
 * The membership, user, alarm and terms calls (part of the replacement servers, a stand-in in
 * stubs/server; README): users and devices made at sign-in from the SSO stand-in's id tokens,
 * common info, simple settings, phone-number checks (the six-digit code is printed, since no SMS
 * goes out), alarms and the story terms status.
 *
 * Settings of the replacement (system properties): server.latestVersion (the latest app version,
 * default 3.5.0) and server.updateCode (0 forced update, 1 optional, 2 none; default 2);
 * server.termsVersion (the terms' version, default 1: a user who agreed to another is asked again),
 * server.dormantLogins (logins, comma-separated, whose sign-in answers 51723 until released).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class AccountGroup {

    /** Access tokens don't expire here (the app would refresh them through the SSO login). */
    static final String TOKEN_EXPIRY = "2099-12-31T23:59:59+0900";

    private final State state;
    private final CloudServer server;
    private final SecureRandom random = new SecureRandom();
    /** Auth keys given out by GetAuthKey. */
    private final Map<String, Long> authKeys = new LinkedHashMap<>();
    /** Phone-number checks by SMS_CHECK_REQ_ID: {mdn, code, failures}. */
    private final Map<Long, String[]> mdnChecks = new LinkedHashMap<>();
    /** Verified phone numbers by user. */
    private final Map<Long, String> mdns = new LinkedHashMap<>();
    /** Push tokens (AOM, GCM) and build by device number. */
    private final Map<Long, JsonObject> deviceInfo = new LinkedHashMap<>();
    /** Alarms by user: ALARM_ID, ALARM_TYPE, ALARM_READ_YN. */
    private final Map<Long, JsonArray> alarms = new LinkedHashMap<>();

    private AccountGroup(CloudServer server) {
        this.server = server;
        this.state = server.state;
    }

    static void register(CloudServer server) {
        AccountGroup group = new AccountGroup(server);
        String user = "/csbox/user";
        server.rpc(user, "membership", "GetAuthKey", group::authKey);
        server.rpc(user, "membership", "CheckCertification", group::checkCertification);
        server.rpc(user, "membership", "CreateUser", group::createUser);
        server.rpc(user, "membership", "Login", group::login);
        server.rpc(user, "membership", "RestoreDormantUser", call -> {
            group.signedIn(call).dormancyReleased = true;
            return new JsonObject();
        });
        server.rpc(user, "membership", "RefreshAccessToken", call -> group.session(group.signedIn(call), call));
        server.rpc(user, "membership", "Logout", call -> {
            call.user().token = null;
            return new JsonObject();
        });
        server.rpc(user, "membership", "DestroyUser", group::destroyUser);
        server.rpc(user, "membership", "UpdateDeviceInfo", call -> {
            State.User u = call.user();
            group.deviceInfo.put(u.devices.get(CloudServer.string(call.header, "VD_ID")), call.body);
            return new JsonObject();
        });
        server.rpc(user, "membership", "GetCommonInfo", group::commonInfo);
        server.rpc(user, "user", "GetAllConfig", group::allConfig);
        server.rpc(user, "user", "ModifySimpleSetting", group::modifySetting);
        server.rpc(user, "user", "GetContactInfo", group::contactInfo);
        server.rpc(user, "user", "RequestMdnCheck", group::requestMdnCheck);
        server.rpc(user, "user", "VerifyMdn", group::verifyMdn);
        server.rpc(user, "alarm", "GetAlarmList", group::alarmList);
        server.rpc(user, "alarm", "ReadAlarm", call -> {
            for (JsonElement alarm : group.alarms(call.user())) {
                if (alarm.getAsJsonObject().get("ALARM_ID").getAsLong() == CloudServer.number(call.body, "ALARM_ID", -1)) {
                    alarm.getAsJsonObject().addProperty("ALARM_READ_YN", "Y");
                }
            }
            return new JsonObject();
        });
        server.rpc(user, "terms", "GetStoryTermsStatus", call -> {
            JsonObject body = new JsonObject();
            body.addProperty("TERMS_REAGREE_YN", reagree(call.user()));
            return body;
        });
        server.route("/mobile/terms/reagree/", group::reagreePage);
    }

    static String termsVersion() {
        return System.getProperty("server.termsVersion", "1");
    }

    /** Y while the user has agreed to no terms or to another version than the current one (a new user agrees at joining). */
    private static String reagree(State.User user) {
        return termsVersion().equals(user.termsVersion) ? "N" : "Y";
    }

    /**
     * The terms re-agreement pages (main, gallery and story tabs), for the user that the app's cookies
     * (X-USER_ID, X-ACCESS_TOKEN) name: with agree=Y the current version is recorded as agreed and the
     * page closes the app's screen (fennedex-api://close), else it offers that agreement. The gallery
     * and story tabs' pages offer the photo analysis terms: their agreement also turns the user's
     * CREATE_AUTO_STORY_CARD setting on, and their close hands that setting and the user's
     * TERMS_REAGREE_YN (as GetStoryTermsStatus answers it) to the app.
     */
    private void reagreePage(com.sun.net.httpserver.HttpExchange exchange, String rest) throws java.io.IOException {
        Map<String, String> cookies = new LinkedHashMap<>();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        for (String pair : cookie == null ? new String[0] : cookie.split(";")) {
            if (pair.contains("=")) {
                cookies.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
            }
        }
        boolean analysis = !rest.startsWith("main");
        State.User user;
        String close = null;
        synchronized (state) {
            String id = cookies.getOrDefault("X-USER_ID", "");
            user = id.matches("\\d+") ? state.users.get(Long.parseLong(id)) : null;
            if (user != null && (user.token == null || !user.token.equals(cookies.get("X-ACCESS_TOKEN")))) {
                user = null;
            }
            if (user != null && "agree=Y".equals(exchange.getRequestURI().getRawQuery())) {
                user.termsVersion = termsVersion();
                if (analysis) {
                    user.settings.put("CREATE_AUTO_STORY_CARD", "Y");
                    user.settingsTime = System.currentTimeMillis();
                }
            }
            if (user != null && termsVersion().equals(user.termsVersion) && (!analysis || "Y".equals(user.settings.get("CREATE_AUTO_STORY_CARD")))) {
                close = analysis ? "fennedex-api://close?CREATE_AUTO_STORY_CARD=Y&TERMS_REAGREE_YN=" + reagree(user) : "fennedex-api://close";
            }
        }
        String page = user == null ? "<html><body>not signed in</body></html>"
                : close != null
                ? "<html><body><script>location.href=\"" + close + "\";</script></body></html>"
                : analysis ? "<html><body><p>Photo analysis terms, version " + termsVersion() + ": your photos are analysed to suggest labels and stories.</p><a href=\"?agree=Y\">Agree</a></body></html>"
                : "<html><body><p>Terms version " + termsVersion() + "</p><a href=\"?agree=Y\">Agree</a></body></html>";
        CloudServer.send(exchange, user == null ? 401 : 200, "text/html;charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private JsonObject authKey(CloudServer.Call call) {
        String key = UUID.randomUUID().toString();
        authKeys.put(key, System.currentTimeMillis());
        JsonObject params = new JsonObject();
        params.addProperty("CLIENT_ID", SsoStandIn.CLIENT_ID);
        params.addProperty("CLIENT_SECRET", SsoStandIn.CLIENT_SECRET);
        params.addProperty("SCOPE", "openid");
        params.addProperty("RESPONSE_TYPE", "id_token");
        params.addProperty("STATE", UUID.randomUUID().toString());
        params.addProperty("NONCE", UUID.randomUUID().toString());
        JsonObject body = new JsonObject();
        body.addProperty("AUTH_KEY", key);
        body.add("PARAMS", params);
        return body;
    }

    /** The SSO login id that the auth key and id token of the body stand for. */
    private String loginId(JsonObject body) throws CloudServer.Fail {
        String loginId = server.idTokens.get(CloudServer.string(body, "AUTH_TOKEN"));
        if (loginId == null || !authKeys.containsKey(CloudServer.string(body, "AUTH_KEY"))) {
            throw new CloudServer.Fail(51705, "unknown auth key or id token");
        }
        return loginId;
    }

    private JsonObject checkCertification(CloudServer.Call call) throws CloudServer.Fail {
        State.User user = state.userByLogin(loginId(call.body));
        JsonObject body = new JsonObject();
        body.addProperty("JOINED_YN", user == null ? "N" : "Y");
        if (user != null) {
            body.addProperty("USER_ID", user.id);
        }
        return body;
    }

    private JsonObject createUser(CloudServer.Call call) throws CloudServer.Fail {
        String loginId = loginId(call.body);
        if (state.userByLogin(loginId) != null) {
            throw new CloudServer.Fail(51700, "already joined");
        }
        State.User user = new State.User();
        user.id = state.newId();
        user.loginId = loginId;
        user.nickname = loginId;
        user.termsVersion = termsVersion();
        state.users.put(user.id, user);
        user.diskId = state.newDisk(user, false).id;
        return session(user, call);
    }

    private JsonObject login(CloudServer.Call call) throws CloudServer.Fail {
        State.User user = signedIn(call);
        if (!user.dormancyReleased && java.util.Arrays.asList(System.getProperty("server.dormantLogins", "").split(",")).contains(user.loginId)) {
            JsonObject body = new JsonObject();
            body.addProperty("DORM_RLSE_YN", "N");
            throw new CloudServer.Fail(51723, "dormant", body);
        }
        return session(user, call);
    }

    /** The user of the body's USER_ID, whose SSO login the body's id token proves. */
    private State.User signedIn(CloudServer.Call call) throws CloudServer.Fail {
        State.User user = state.users.get(CloudServer.number(call.body, "USER_ID", -1));
        if (user == null || !user.loginId.equals(loginId(call.body))) {
            throw new CloudServer.Fail(51705, "not this user");
        }
        return user;
    }

    /** A new access token for the user on the calling device (VD_ID). */
    private JsonObject session(State.User user, CloudServer.Call call) {
        user.authKey = CloudServer.string(call.body, "AUTH_KEY");
        user.token = UUID.randomUUID().toString();
        Long device = user.devices.get(CloudServer.string(call.header, "VD_ID"));
        if (device == null) {
            device = state.newId();
            user.devices.put(CloudServer.string(call.header, "VD_ID"), device);
        }
        JsonObject body = new JsonObject();
        body.addProperty("USER_ID", user.id);
        body.addProperty("DEVICE_ID", device);
        body.addProperty("DISK_ID", user.diskId);
        body.addProperty("ROOT_FOLDER_ID", state.disks.get(user.diskId).rootId);
        body.addProperty("ACCESS_TOKEN", user.token);
        body.addProperty("ACCESS_TOKEN_EXPIRE_YMDT", TOKEN_EXPIRY);
        return body;
    }

    private JsonObject destroyUser(CloudServer.Call call) throws CloudServer.Fail {
        State.User user = call.user();
        state.users.remove(user.id);
        state.disks.values().removeIf(disk -> disk.userId == user.id);
        state.nodes.values().removeIf(node -> !state.disks.containsKey(node.diskId));
        return new JsonObject();
    }

    private JsonObject commonInfo(CloudServer.Call call) throws CloudServer.Fail {
        State.User user = call.user();
        JsonObject version = new JsonObject();
        version.addProperty("LATEST_VERSION", System.getProperty("server.latestVersion", "3.5.0"));
        version.addProperty("UPDATE_CD", Integer.parseInt(System.getProperty("server.updateCode", "2")));
        JsonObject notice = new JsonObject();
        notice.addProperty("NEW_NOTICE_YN", "N");
        notice.addProperty("NOTICE_CHECK_YMDT", State.date(System.currentTimeMillis()));
        JsonObject segments = new JsonObject();
        segments.addProperty("segmentation_yn", "N");
        JsonObject setting = new JsonObject();
        setting.addProperty("LAST_UPDATE_YMDT", State.date(user.settingsTime));
        JsonObject body = new JsonObject();
        body.addProperty("SERVER_BASE_TIME", State.date(System.currentTimeMillis()));
        body.add("APP_VERSION", version);
        body.add("NOTICE_INFO", notice);
        body.addProperty("MDN_VERIFY_YN", mdns.containsKey(user.id) ? "Y" : "N");
        body.addProperty("ALARM_YN", alarms(user).size() > 0 ? "Y" : "N");
        body.addProperty("TERMS_REAGREE_YN", reagree(user));
        body.add("UPLOAD_SEGMENT_RULE", segments);
        body.add("SIMPLE_SETTING", setting);
        State.Disk disk = state.disks.get(user.diskId);
        if (state.usage(disk.id) > disk.capacity) {
            // over quota: every over-quota policy applies (app/overquota/OverQuotaPolicy)
            JsonArray policies = new JsonArray();
            for (String name : new String[] {"IS_PREVENT_DETAIL_VIEW", "IS_CHANGE_DOWNLOAD_BUTTON", "IS_PREVENT_CREATE_STORY",
                    "IS_SHOW_TOP_BANNER", "IS_SHOW_OVER_QUOTA_POPUP", "IS_PREVENT_UPLOAD_FILE", "IS_PREVENT_DOWNLOAD_FUNCTION"}) {
                JsonObject policy = new JsonObject();
                policy.addProperty("SERVICE_POLICY_NAME", name);
                policy.addProperty("APPLY_YN", "Y");
                policies.add(policy);
            }
            JsonObject info = new JsonObject();
            info.add("SERVICE_POLICY_LIST", policies);
            body.addProperty("SERVICE_POLICY_INFO", info.toString());
        }
        return body;
    }

    private JsonObject allConfig(CloudServer.Call call) throws CloudServer.Fail {
        State.User user = call.user();
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> entry : user.settings.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("TYPE", entry.getKey());
            item.addProperty("VALUE", entry.getValue());
            list.add(item);
        }
        JsonObject setting = new JsonObject();
        setting.add("LIST", list);
        setting.addProperty("LAST_UPDATE_YMDT", State.date(user.settingsTime));
        JsonObject body = new JsonObject();
        body.add("SIMPLE_SETTING", setting);
        return body;
    }

    private JsonObject modifySetting(CloudServer.Call call) throws CloudServer.Fail {
        State.User user = call.user();
        for (JsonElement item : call.body.getAsJsonArray("SIMPLE_SETTING_LIST")) {
            user.settings.put(CloudServer.string(item.getAsJsonObject(), "TYPE"), CloudServer.string(item.getAsJsonObject(), "VALUE"));
        }
        user.settingsTime = System.currentTimeMillis();
        JsonObject body = new JsonObject();
        body.addProperty("LAST_UPDATE_YMDT", State.date(user.settingsTime));
        return body;
    }

    private JsonArray products() {
        JsonObject product = new JsonObject();
        product.addProperty("CODE", "DEFAULT");
        product.addProperty("NAME", "DEFAULT");
        product.addProperty("NORMAL_DISK_SIZE", State.CAPACITY);
        product.addProperty("HIDDEN_DISK_SIZE", State.CAPACITY);
        JsonArray list = new JsonArray();
        list.add(product);
        return list;
    }

    private JsonObject contactInfo(CloudServer.Call call) throws CloudServer.Fail {
        String mdn = mdns.get(call.user().id);
        JsonObject body = new JsonObject();
        body.addProperty("MDN_VERIFY_YN", mdn == null ? "N" : "Y");
        if (mdn != null) {
            body.addProperty("MDN", mdn);
        }
        body.add("PRODUCT_LIST", products());
        return body;
    }

    private JsonObject requestMdnCheck(CloudServer.Call call) throws CloudServer.Fail {
        call.user();
        long id = state.newId();
        String code = String.format("%06d", random.nextInt(1000000));
        mdnChecks.put(id, new String[] {CloudServer.string(call.body, "MDN"), code, "0"});
        System.out.println("cloud server: the SMS code for " + CloudServer.string(call.body, "MDN") + " is " + code);
        JsonObject body = new JsonObject();
        body.addProperty("SMS_CHECK_REQ_ID", id);
        body.addProperty("REQUEST_AVAILABLE_AFTER", 0);
        return body;
    }

    private JsonObject verifyMdn(CloudServer.Call call) throws CloudServer.Fail {
        State.User user = call.user();
        String[] check = mdnChecks.get(CloudServer.number(call.body, "SMS_CHECK_REQ_ID", -1));
        if (check == null || !check[0].equals(CloudServer.string(call.body, "MDN"))) {
            throw new CloudServer.Fail(16006, "no such check");
        }
        if (!check[1].equals(CloudServer.string(call.body, "SMS_CHECK_CODE"))) {
            check[2] = String.valueOf(Integer.parseInt(check[2]) + 1);
            JsonObject body = new JsonObject();
            body.addProperty("MAX_FAIL_COUNT", 5);
            body.addProperty("CURRENT_FAIL_COUNT", Integer.parseInt(check[2]));
            body.addProperty("VERIFYING_AVAILABLE_AFTER", 0);
            throw new CloudServer.Fail(Integer.parseInt(check[2]) >= 5 ? 16033 : 16008, "wrong code", body);
        }
        mdnChecks.remove(CloudServer.number(call.body, "SMS_CHECK_REQ_ID", -1));
        mdns.put(user.id, check[0]);
        JsonObject body = new JsonObject();
        body.add("PRODUCT_LIST", products());
        return body;
    }

    private JsonArray alarms(State.User user) {
        return alarms.computeIfAbsent(user.id, id -> new JsonArray());
    }

    private JsonObject alarmList(CloudServer.Call call) throws CloudServer.Fail {
        String type = CloudServer.string(call.body, "ALARM_TYPE");
        String read = CloudServer.string(call.body, "ALARM_READ_YN");
        JsonArray list = new JsonArray();
        for (JsonElement alarm : alarms(call.user())) {
            JsonObject item = alarm.getAsJsonObject();
            if (CloudServer.string(item, "ALARM_TYPE").equals(type) && ("A".equals(read) || CloudServer.string(item, "ALARM_READ_YN").equals(read))) {
                list.add(item);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("ALARM_COUNT", list.size());
        body.add("ALARM_LIST", list);
        return body;
    }
}
