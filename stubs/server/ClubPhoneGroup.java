/*
 * The club (club, club_fs) and phone-data backups (phone, phone_fs) (part of the replacement servers, a stand-in in stubs/server; README).
 * A user is in at most one club: its members, tickets by key (the share group's invitations), contents copied in
 * from a member's disk and back out, and the cover and profile images. A phone-data backup is one stored file per
 * user, device (VD_ID) and data type, with its item count and time.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.CloudServer.Fail;
import server.LinkShareGroup.Ticket;
import server.State.Node;
import server.State.User;

import static server.CloudServer.number;
import static server.CloudServer.string;
import static server.LinkShareGroup.envelope;
import static server.LinkShareGroup.header;

final class ClubPhoneGroup {

    private ClubPhoneGroup() {
    }

    static final class Club {
        long id, leaderId, created;
        String title;
        int imageIndex;
        byte[] cover;
    }

    static final class ClubUser {
        long id, clubId, userId, created;
        String nickname, mdn = "", email = "";
        byte[] image;
    }

    static final class Content {
        long id, clubId, clubUserId, fileId, created, edited, sorted;
        String name;
        byte[] data;
    }

    static final class Backup {
        long fileId, userId, count, edited;
        int type;
        String vdId, mdn = "", model = "";
        byte[] data = new byte[0];
        long size;
    }

    private static final String[][] PHONE_GROUPS = {
            {"CALL_DATA_GROUP", "0", "ADDRESS", "1", "SMS", "2", "CALL_HISTORY"},
            {"LIFE_DATA_GROUP", "10", "SCHEDULE", "12", "BOOK_MARK", "13", "APP_LIST"},
            {"ENV_DATA_GROUP", "20", "ALARM", "21", "BELL", "22", "BACKGROUND_SCREEN", "23", "SYSTEM_CONFIG"}};

    static void register(CloudServer server) {
        State state = server.state;
        Map<Long, Club> clubs = new LinkedHashMap<>();
        Map<Long, ClubUser> clubUsers = new LinkedHashMap<>();
        Map<Long, Ticket> tickets = new LinkedHashMap<>();
        Map<Long, Content> contents = new LinkedHashMap<>();
        Map<String, Backup> backups = new LinkedHashMap<>();   // by upload URI while uploading, then by user|VD_ID|type
        String club = "/csbox/club", phone = "/csbox/phone";

        server.rpc(club, "club", "GetJoinedClubList", call -> {
            ClubUser me = membership(clubUsers, call.user());
            JsonArray list = new JsonArray();
            if (me != null) {
                JsonObject o = clubJson(clubs.get(me.clubId), clubUsers);
                o.addProperty("CLUB_USER_ID", me.id);
                o.addProperty("LEADER_YN", clubs.get(me.clubId).leaderId == me.id ? "Y" : "N");
                list.add(o);
            }
            return LinkShareGroup.one("CLUB_LIST", list);
        });
        server.rpc(club, "club", "CreateClub", call -> {
            User user = call.user();
            if (membership(clubUsers, user) != null) {
                throw new Fail(63407, "already in a club");
            }
            Club c = new Club();
            c.id = state.newId();
            c.title = string(call.body, "TITLE");
            c.imageIndex = (int) number(call.body, "IMAGE_INDEX", 0);
            c.created = System.currentTimeMillis();
            clubs.put(c.id, c);
            ClubUser me = join(state, clubUsers, c, user);
            c.leaderId = me.id;
            JsonObject o = clubJson(c, clubUsers);
            o.addProperty("CLUB_USER_ID", me.id);
            return o;
        });
        server.rpc(club, "club", "UpdateClubAttr", call -> {
            leader(clubs, clubUsers, call).title = string(call.body, "TITLE");
            return null;
        });
        server.rpc(club, "club", "DeleteClub", call -> {
            Club c = leader(clubs, clubUsers, call);
            clubs.remove(c.id);
            clubUsers.values().removeIf(u -> u.clubId == c.id);
            tickets.values().removeIf(t -> t.folderId == c.id);
            contents.values().removeIf(m -> m.clubId == c.id);
            return null;
        });
        server.rpc(club, "club", "ExitClub", call -> {
            ClubUser me = member(clubs, clubUsers, call);
            Club c = clubs.get(me.clubId);
            clubUsers.remove(me.id);
            ClubUser next = clubUsers.values().stream().filter(u -> u.clubId == c.id).findFirst().orElse(null);
            if (next == null) {
                clubs.remove(c.id);
                tickets.values().removeIf(t -> t.folderId == c.id);
                contents.values().removeIf(m -> m.clubId == c.id);
            } else if (c.leaderId == me.id) {
                c.leaderId = next.id;
            }
            return null;
        });
        server.rpc(club, "club", "ChangeClubLeader", call -> {
            Club c = leader(clubs, clubUsers, call);
            c.leaderId = other(clubUsers, c, call).id;
            return null;
        });
        server.rpc(club, "club", "KickUser", call -> {
            Club c = leader(clubs, clubUsers, call);
            clubUsers.remove(other(clubUsers, c, call).id);
            return null;
        });
        server.rpc(club, "club", "GetClubUserList", call -> {
            ClubUser me = member(clubs, clubUsers, call);
            Club c = clubs.get(me.clubId);
            JsonArray list = new JsonArray();
            for (ClubUser u : clubUsers.values()) {
                if (u.clubId == c.id) {
                    JsonObject o = new JsonObject();
                    o.addProperty("CLUB_USER_ID", u.id);
                    o.addProperty("NICKNAME", u.nickname);
                    o.addProperty("EMAIL", u.email);
                    o.addProperty("MDN", u.mdn);
                    if (u.image != null) {
                        o.addProperty("IMAGE_URI", "/club/" + c.id + "/user/" + u.id);
                    }
                    o.addProperty("LEADER_YN", c.leaderId == u.id ? "Y" : "N");
                    o.addProperty("CREATED_YMDT", u.created);
                    list.add(o);
                }
            }
            JsonObject body = LinkShareGroup.one("USER_LIST", list);
            body.addProperty("CLUB_USER_ID", me.id);
            return body;
        });
        server.rpc(club, "club", "UpdateClubUserAttr", call -> {
            member(clubs, clubUsers, call).nickname = string(call.body, "NICKNAME");
            return null;
        });
        server.rpc(club, "club", "DeleteClubUserAttr", call -> {
            member(clubs, clubUsers, call).image = null;
            return null;
        });

        // Tickets (invitations), kept as the share group's tickets with the club's id.
        server.rpc(club, "club", "GetInvitationMemberList", call -> LinkShareGroup.invitees(tickets.values(), call.user()));
        server.rpc(club, "club", "CreateClubTicket", call -> {
            ClubUser me = member(clubs, clubUsers, call);
            for (JsonElement e : call.body.getAsJsonArray("USER_LIST")) {
                JsonObject o = e.getAsJsonObject();
                Ticket t = LinkShareGroup.ticket(state, me.clubId, me.userId, string(o, "MDN"), string(o, "EMAIL"), string(o, "NICKNAME"));
                t.permission = (int) me.id;
                tickets.put(t.id, t);
            }
            return null;
        });
        server.rpc(club, "club", "GetSendClubTicketList", call -> {
            ClubUser me = member(clubs, clubUsers, call);
            JsonArray list = new JsonArray();
            for (Ticket t : tickets.values()) {
                if (t.folderId == me.clubId) {
                    JsonObject o = new JsonObject();
                    o.addProperty("CLUB_TICKET_ID", t.id);
                    o.addProperty("CLUB_ID", t.folderId);
                    o.addProperty("MDN", t.mdn);
                    o.addProperty("EMAIL", t.email);
                    o.addProperty("NICKNAME", t.nickname);
                    o.addProperty("CLUB_USER_ID", t.permission);
                    o.addProperty("CREATED_YMDT", State.date(t.created));
                    o.addProperty("EXPIRED_YMDT", State.date(t.expires));
                    list.add(o);
                }
            }
            return LinkShareGroup.one("TICKET_LIST", list);
        });
        server.rpc(club, "club", "GetRecvClubTicketList", call -> {
            User user = call.user();
            JsonArray list = new JsonArray();
            for (Ticket t : tickets.values()) {
                if (LinkShareGroup.addressedTo(t, user) && t.expires > System.currentTimeMillis() && clubs.containsKey(t.folderId)) {
                    list.add(ticketJson(state, clubs, clubUsers, t));
                }
            }
            return LinkShareGroup.one("TICKET_LIST", list);
        });
        server.rpc(club, "club", "GetClubTicketInfo", call -> {
            call.user();
            Ticket t = clubTicket(clubs, tickets, LinkShareGroup.byKey(tickets, string(call.body, "CLUB_TICKET_KEY"), 63401));
            JsonObject o = ticketJson(state, clubs, clubUsers, t);
            o.addProperty("CLUB_TICKET_KEY", t.key);
            return o;
        });
        server.rpc(club, "club", "AcceptClubTicket", call -> {
            User user = call.user();
            Ticket t = clubTicket(clubs, tickets, tickets.get(number(call.body, "CLUB_TICKET_ID", 0)));
            if (membership(clubUsers, user) != null) {
                throw new Fail(63407, "already in a club");
            }
            tickets.remove(t.id);
            ClubUser u = join(state, clubUsers, clubs.get(t.folderId), user);
            u.mdn = t.mdn;
            u.email = t.email;
            return null;
        });
        server.rpc(club, "club", "RejectClubTicket", call -> {
            call.user();
            tickets.remove(clubTicket(clubs, tickets, tickets.get(number(call.body, "CLUB_TICKET_ID", 0))).id);
            return null;
        });
        server.rpc(club, "club", "DeleteClubTicket", call -> {
            tickets.remove(sentTicket(clubs, clubUsers, tickets, call).id);
            return null;
        });
        server.rpc(club, "club", "ResendClubTicket", call -> {
            Ticket t = sentTicket(clubs, clubUsers, tickets, call);
            t.created = System.currentTimeMillis();
            t.expires = t.created + 7L * 24 * 60 * 60 * 1000;
            return null;
        });

        // Contents.
        server.rpc(club, "club", "GetClubContentList", call -> {
            ClubUser me = member(clubs, clubUsers, call);
            long type = number(call.body, "TYPE", 0);
            List<Content> list = new ArrayList<>();
            for (Content m : contents.values()) {
                if (m.clubId == me.clubId && (type != 1 || m.clubUserId == me.id) && (type != 2 || State.fileType(m.name) == 1)) {
                    list.add(m);
                }
            }
            list.sort((a, b) -> Long.compare(a.sorted, b.sorted) * (number(call.body, "ORDER", 1) == 1 ? -1 : 1));
            List<JsonObject> entries = new ArrayList<>();
            for (Content m : list) {
                JsonObject o = new JsonObject();
                o.addProperty("CLUB_CONTENT_ID", m.id);
                o.addProperty("CLUB_USER_ID", m.clubUserId);
                o.addProperty("FILE_ID", m.fileId);
                o.addProperty("FILE_NAME", m.name);
                o.addProperty("FILE_SIZE", m.data.length);
                o.addProperty("FILE_TYPE", State.fileType(m.name));
                o.addProperty("ENCRYPT_YN", "N");
                o.addProperty("OBJECT_URI", "/club/" + m.clubId + "/content/" + m.id);
                o.addProperty("THUMBNAIL_URI", "/club/" + m.clubId + "/content/" + m.id);
                o.addProperty("REG_YMDT", State.date(m.created));
                o.addProperty("EDIT_YMDT", State.date(m.edited));
                o.addProperty("SORT_YMDT", State.date(m.sorted));
                entries.add(o);
            }
            return LinkShareGroup.page(call.body, entries, "CLUB_CONTENT_LIST");
        });
        server.rpc(club, "club", "UploadClubContent", call -> {
            ClubUser me = member(clubs, clubUsers, call);
            User user = call.user();
            JsonArray out = new JsonArray();
            for (JsonElement e : call.body.getAsJsonArray("FILE_LIST")) {
                long fileId = number(e.getAsJsonObject(), "FILE_ID", 0);
                int code = 0;
                try {
                    Node node = FileGroup.node(state, LinkShareGroup.disk(state, user), fileId, false);
                    boolean there = contents.values().stream().anyMatch(m -> m.clubId == me.clubId && m.fileId == fileId);
                    if (there) {
                        code = 63503;
                    } else {
                        Content m = new Content();
                        m.id = state.newId();
                        m.clubId = me.clubId;
                        m.clubUserId = me.id;
                        m.fileId = fileId;
                        m.name = node.name;
                        m.data = node.data;
                        m.created = m.edited = System.currentTimeMillis();
                        m.sorted = node.sorted;
                        contents.put(m.id, m);
                    }
                } catch (Fail fail) {
                    code = fail.code;
                }
                JsonObject o = new JsonObject();
                o.addProperty("FILE_ID", fileId);
                o.addProperty("RET_CODE", code);
                out.add(o);
            }
            return LinkShareGroup.one("FILE_LIST", out);
        });
        server.rpc(club, "club", "DeleteClubContent", call -> {
            ClubUser me = member(clubs, clubUsers, call);
            boolean leads = clubs.get(me.clubId).leaderId == me.id;
            for (JsonElement e : call.body.getAsJsonArray("CONTENT_LIST")) {
                Content m = contents.get(number(e.getAsJsonObject(), "CLUB_CONTENT_ID", 0));
                if (m != null && m.clubId == me.clubId && (leads || m.clubUserId == me.id)) {
                    contents.remove(m.id);
                }
            }
            return null;
        });
        server.rpc(club, "club", "DownloadToCloud", call -> {
            ClubUser me = member(clubs, clubUsers, call);
            Node target = FileGroup.folder(state, LinkShareGroup.disk(state, call.user()), number(call.body, "PARENT_FOLDER_ID", 0));
            JsonArray out = new JsonArray();
            for (JsonElement e : call.body.getAsJsonArray("CLUB_CONTENT_LIST")) {
                long id = number(e.getAsJsonObject(), "CLUB_CONTENT_ID", 0);
                Content m = contents.get(id);
                int code = 0;
                if (m == null || m.clubId != me.clubId) {
                    code = 51205;
                } else if (state.child(target.id, m.name, false) != null) {
                    code = 51200;
                } else if (state.usage(target.diskId) + m.data.length > state.disks.get(target.diskId).capacity) {
                    code = 51101;
                } else {
                    Node node = state.newNode(target.diskId, target.id, false, m.name);
                    node.data = m.data;
                    node.sorted = m.sorted;
                    state.logChange(node, 1);
                }
                JsonObject o = new JsonObject();
                o.addProperty("CLUB_CONTENT_ID", id);
                o.addProperty("RET_CODE", code);
                out.add(o);
            }
            return LinkShareGroup.one("CLUB_CONTENT_LIST", out);
        });
        server.rpc(club, "club", "CheckUpload", call -> {
            ClubUser me = member(clubs, clubUsers, call);
            if (number(call.body, "TYPE", 0) == 0 && clubs.get(me.clubId).leaderId != me.id) {
                throw new Fail(63304, "only the leader sets the cover");
            }
            JsonObject body = new JsonObject();
            body.addProperty("UPLOAD_URI", "/club/" + me.clubId + (number(call.body, "TYPE", 0) == 0 ? "/cover" : "/user/" + me.id));
            return body;
        });
        server.route("/csbox/club_fs", (exchange, rest) -> {
            synchronized (state) {
                User user = LinkShareGroup.user(state, exchange);
                ClubUser me = user == null ? null : membership(clubUsers, user);
                String[] parts = rest.split("/");   // "", "club", clubId, cover | user, id | content, id
                if (me == null || parts.length < 4 || !String.valueOf(me.clubId).equals(parts[2])) {
                    CloudServer.sendJson(exchange, envelope(63304, "not a member of that club", null));
                    return;
                }
                Club c = clubs.get(me.clubId);
                if ("PUT".equals(exchange.getRequestMethod())) {
                    byte[] bytes = exchange.getRequestBody().readAllBytes();
                    if (parts[3].equals("cover")) {
                        c.cover = bytes;
                    } else if (parts.length > 4 && String.valueOf(me.id).equals(parts[4])) {
                        me.image = bytes;
                    }
                    CloudServer.sendJson(exchange, envelope(0, "", new JsonObject()));
                    return;
                }
                byte[] data = null;
                if (parts[3].equals("cover")) {
                    data = c.cover;
                } else if (parts.length > 4 && parts[3].equals("user")) {
                    ClubUser u = clubUsers.get(Long.parseLong(parts[4]));
                    data = u == null || u.clubId != c.id ? null : u.image;
                } else if (parts.length > 4) {
                    Content m = contents.get(Long.parseLong(parts[4]));
                    data = m == null || m.clubId != c.id ? null : m.data;
                }
                send(exchange, data);
            }
        });

        // Phone data.
        server.rpc(phone, "phone_data", "GetList", call -> {
            User user = call.user();
            Map<String, JsonObject> devices = new LinkedHashMap<>();
            for (Backup b : backups.values()) {
                if (b.userId != user.id || b.fileId == 0) {
                    continue;
                }
                JsonObject device = devices.computeIfAbsent(b.vdId, k -> new JsonObject());
                device.addProperty("VD_ID", b.vdId);
                device.addProperty("MDN", b.mdn);
                device.addProperty("MODEL", b.model);
                device.addProperty("PET_NAME", "");
                for (String[] group : PHONE_GROUPS) {
                    for (int i = 1; i < group.length; i += 2) {
                        if (Integer.parseInt(group[i]) == b.type) {
                            if (!device.has(group[0])) {
                                device.add(group[0], new JsonObject());
                            }
                            JsonObject item = new JsonObject();
                            item.addProperty("OBJECT_URI", "/phone/" + b.fileId);
                            item.addProperty("FILE_ID", b.fileId);
                            item.addProperty("FILE_SIZE", b.data.length);
                            item.addProperty("EDIT_YMDT", State.date(b.edited));
                            item.addProperty("COUNT", b.count);
                            device.getAsJsonObject(group[0]).add(group[i + 1], item);
                        }
                    }
                }
            }
            JsonArray list = new JsonArray();
            devices.values().forEach(list::add);
            return LinkShareGroup.one("PHONE_DATA_LIST", list);
        });
        server.rpc(phone, "phone_data", "Update", call -> {
            Backup b = backups.get(call.user().id + "|" + string(call.header, "VD_ID") + "|" + number(call.body, "DATA_TYPE", -1));
            if (b == null) {
                throw new Fail(61001, "no backup on the server");
            }
            b.edited = System.currentTimeMillis();
            JsonObject body = new JsonObject();
            body.addProperty("EDIT_YMDT", State.date(b.edited));
            return body;
        });
        server.rpc(phone, "phone_data", "CheckUpload", call -> {
            Backup b = new Backup();
            b.userId = call.user().id;
            b.vdId = string(call.header, "VD_ID");
            b.type = (int) number(call.body, "DATA_TYPE", -1);
            b.mdn = string(call.body, "MDN");
            b.model = string(call.body, "MODEL");
            b.size = number(call.body, "FILE_SIZE", 0);
            String uri = "/upload/" + state.newId();
            backups.put(uri, b);
            JsonObject body = new JsonObject();
            body.addProperty("UPLOAD_URI", uri);
            return body;
        });
        server.rpc(phone, "phone_data", "Delete", call -> {
            if (backups.remove(call.user().id + "|" + string(call.body, "TARGET_VD_ID") + "|" + number(call.body, "DATA_TYPE", -1)) == null) {
                throw new Fail(61001, "no backup on the server");
            }
            return null;
        });
        server.route("/csbox/phone_fs", (exchange, rest) -> {
            synchronized (state) {
                User user = LinkShareGroup.user(state, exchange);
                if (user == null) {
                    CloudServer.sendJson(exchange, envelope(16000, "not signed in", null));
                } else if ("PUT".equals(exchange.getRequestMethod())) {
                    CloudServer.sendJson(exchange, putBackup(state, backups, user, exchange, rest));
                } else {
                    byte[] data = null;
                    for (Backup b : backups.values()) {
                        data = b.userId == user.id && b.fileId != 0 && rest.equals("/phone/" + b.fileId) ? b.data : data;
                    }
                    send(exchange, data);
                }
            }
        });
    }

    private static JsonObject putBackup(State state, Map<String, Backup> backups, User user, HttpExchange exchange, String uri) throws IOException {
        Backup b = backups.get(uri);
        if (b == null || b.userId != user.id) {
            return envelope(51221, "no such upload", null);
        }
        byte[] part = exchange.getRequestBody().readAllBytes();
        b.data = Arrays.copyOf(b.data, b.data.length + part.length);
        System.arraycopy(part, 0, b.data, b.data.length - part.length, part.length);
        JsonObject body = new JsonObject();
        body.addProperty("OFFSET", b.data.length);
        if (b.data.length >= b.size) {
            backups.remove(uri);
            b.fileId = state.newId();
            b.count = header(exchange, "X-DATA_COUNT", 0);
            b.edited = System.currentTimeMillis();
            backups.put(b.userId + "|" + b.vdId + "|" + b.type, b);
        }
        body.addProperty("EDIT_YMDT", State.date(System.currentTimeMillis()));
        return envelope(0, "", body);
    }

    /** A download: the bytes (206 for a Range), or 51205 when there are none. */
    private static void send(HttpExchange exchange, byte[] data) throws IOException {
        if (data == null) {
            CloudServer.sendJson(exchange, envelope(51205, "no such file", null));
        } else {
            FileGroup.sendRange(exchange, data);
        }
    }

    // Club records.

    private static ClubUser join(State state, Map<Long, ClubUser> clubUsers, Club c, User user) {
        ClubUser u = new ClubUser();
        u.id = state.newId();
        u.clubId = c.id;
        u.userId = user.id;
        u.nickname = LinkShareGroup.nickname(user);
        u.created = System.currentTimeMillis();
        clubUsers.put(u.id, u);
        return u;
    }

    private static ClubUser membership(Map<Long, ClubUser> clubUsers, User user) {
        for (ClubUser u : clubUsers.values()) {
            if (u.userId == user.id) {
                return u;
            }
        }
        return null;
    }

    /** The caller's membership of the club CLUB_ID: 63301 when there is no such club, 63304 when not a member. */
    private static ClubUser member(Map<Long, Club> clubs, Map<Long, ClubUser> clubUsers, CloudServer.Call call) throws Fail {
        User user = call.user();
        if (!clubs.containsKey(number(call.body, "CLUB_ID", 0))) {
            throw new Fail(63301, "no such club");
        }
        ClubUser me = membership(clubUsers, user);
        if (me == null || me.clubId != number(call.body, "CLUB_ID", 0)) {
            throw new Fail(63304, "not a member of that club");
        }
        return me;
    }

    private static Club leader(Map<Long, Club> clubs, Map<Long, ClubUser> clubUsers, CloudServer.Call call) throws Fail {
        ClubUser me = member(clubs, clubUsers, call);
        Club c = clubs.get(me.clubId);
        if (c.leaderId != me.id) {
            throw new Fail(63304, "only the leader");
        }
        return c;
    }

    private static ClubUser other(Map<Long, ClubUser> clubUsers, Club c, CloudServer.Call call) throws Fail {
        ClubUser u = clubUsers.get(number(call.body, "CLUB_USER_ID", 0));
        if (u == null || u.clubId != c.id) {
            throw new Fail(63304, "not a member of that club");
        }
        return u;
    }

    private static Ticket clubTicket(Map<Long, Club> clubs, Map<Long, Ticket> tickets, Ticket t) throws Fail {
        if (t == null || t.expires <= System.currentTimeMillis()) {
            throw new Fail(63401, "no such invitation");
        }
        if (!clubs.containsKey(t.folderId)) {
            throw new Fail(63406, "the club is gone");
        }
        return t;
    }

    private static Ticket sentTicket(Map<Long, Club> clubs, Map<Long, ClubUser> clubUsers, Map<Long, Ticket> tickets, CloudServer.Call call) throws Fail {
        ClubUser me = member(clubs, clubUsers, call);
        Ticket t = tickets.get(number(call.body, "CLUB_TICKET_ID", 0));
        if (t == null || t.folderId != me.clubId) {
            throw new Fail(63401, "no such invitation");
        }
        return t;
    }

    private static JsonObject clubJson(Club c, Map<Long, ClubUser> clubUsers) {
        JsonObject o = new JsonObject();
        o.addProperty("CLUB_ID", c.id);
        o.addProperty("TITLE", c.title);
        o.addProperty("IMAGE_URI", c.cover == null ? "" : "/club/" + c.id + "/cover");
        o.addProperty("TOTAL_MEMBER_COUNT", clubUsers.values().stream().filter(u -> u.clubId == c.id).count());
        o.addProperty("CREATED_YMDT", State.date(c.created));
        return o;
    }

    private static JsonObject ticketJson(State state, Map<Long, Club> clubs, Map<Long, ClubUser> clubUsers, Ticket t) {
        Club c = clubs.get(t.folderId);
        JsonObject o = clubJson(c, clubUsers);
        ClubUser leader = clubUsers.get(c.leaderId);
        o.addProperty("CLUB_TICKET_ID", t.id);
        o.addProperty("LEADER_NICKNAME", leader == null ? "" : leader.nickname);
        o.addProperty("CREATED_YMDT", State.date(t.created));
        return o;
    }
}
