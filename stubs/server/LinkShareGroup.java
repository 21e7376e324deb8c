/*
 * Share links (link) and shared folders (share, share_fs) (part of the replacement servers, a stand-in in stubs/server; README).
 * A link names items of its maker's disk under a key; its address cloudapp://share_link/<key> opens the app's
 * ShareSchemeActivity, and DownloadToCloud copies the items into the receiver's folder. A shared folder is a folder
 * of its owner's tree that members reach through their own SHARE_FOLDER_ID (also the member's SHARING_FOLDER_ID
 * in the owner's lists), joined through tickets by key.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.CloudServer.Fail;
import server.State.Node;
import server.State.User;

import static server.CloudServer.number;
import static server.CloudServer.string;

final class LinkShareGroup {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private LinkShareGroup() {
    }

    static final class Link {
        long id, userId, maxCount, count, created, expires, size;
        String key, title, fileName;
        final List<Long> items = new ArrayList<>();
    }

    /** An invitation to a shared folder (by MDN or e-mail) or, in the club group, to a club. */
    static final class Ticket {
        long id, folderId, ownerId, created, expires;
        int permission;
        String key, mdn, email, nickname;
    }

    /** One member's access to a shared folder: its id is the member's SHARE_FOLDER_ID. */
    static final class Member {
        long id, folderId, userId, created;
        int permission;
        String mdn, email;
    }

    /** An upload begun by a CheckUpload, keyed by its UPLOAD_URI. */
    static final class Upload {
        long userId, diskId, parentId, size;
        String name;
        boolean overwrite;
        byte[] data = new byte[0];
    }

    static void register(CloudServer server) {
        State state = server.state;
        Map<Long, Link> links = new LinkedHashMap<>();
        Map<Long, Long> shared = new LinkedHashMap<>();          // shared folder id -> when it was shared
        Map<Long, Ticket> tickets = new LinkedHashMap<>();
        Map<Long, Member> members = new LinkedHashMap<>();
        Map<String, Upload> uploads = new LinkedHashMap<>();
        String link = "/csbox/link", share = "/csbox/share";

        server.rpc(link, "link", "CreateLink", call -> {
            User user = call.user();
            Link l = new Link();
            for (String list : new String[]{"FOLDER_LIST", "FILE_LIST"}) {
                for (JsonElement e : call.body.getAsJsonArray(list)) {
                    Node node = own(state, user, number(e.getAsJsonObject(), list.equals("FILE_LIST") ? "FILE_ID" : "FOLDER_ID", 0));
                    l.items.add(node.id);
                    l.size += treeSize(state, node);
                }
            }
            l.id = state.newId();
            l.userId = user.id;
            l.key = UUID.randomUUID().toString().replace("-", "");
            l.title = string(call.body, "TITLE");
            l.fileName = string(call.body, "FILE_NAME");
            l.maxCount = number(call.body, "MAX_DOWNLOAD_CNT", 0);
            l.created = System.currentTimeMillis();
            l.expires = l.created + number(call.body, "DURATION", 30) * DAY;
            links.put(l.id, l);
            JsonObject body = new JsonObject();
            body.addProperty("URL", "cloudapp://share_link/" + l.key);
            boolean music = false;
            for (long id : l.items) {
                music |= any(state, state.nodes.get(id), n -> !n.folder && State.fileType(n.name) == 2);
            }
            body.addProperty("INCLUDE_MUSIC_FILE_YN", music ? "Y" : "N");
            return body;
        });
        server.rpc(link, "link", "GetSendLinkList", call -> {
            User user = call.user();
            JsonArray list = new JsonArray();
            for (Link l : links.values()) {
                if (l.userId == user.id && l.expires > System.currentTimeMillis()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("LINK_ID", l.id);
                    o.addProperty("LINK_KEY", l.key);
                    o.addProperty("TITLE", l.title);
                    o.addProperty("URL", "cloudapp://share_link/" + l.key);
                    o.addProperty("FILE_NAME", l.fileName);
                    o.addProperty("FILE_SIZE", l.size);
                    o.addProperty("MAX_DOWNLOAD_CNT", l.maxCount);
                    o.addProperty("CURRENT_DOWNLOAD_CNT", l.count);
                    o.addProperty("CREATED_YMDT", State.date(l.created));
                    o.addProperty("EXPIRED_YMDT", State.date(l.expires));
                    o.addProperty("USER_NICKNAME", nickname(user));
                    list.add(o);
                }
            }
            return one("LINK_LIST", list);
        });
        server.rpc(link, "link", "DeleteLink", call -> {
            User user = call.user();
            Link l = links.get(number(call.body, "LINK_ID", 0));
            if (l == null || l.userId != user.id) {
                throw new Fail(63011, "no such link");
            }
            links.remove(l.id);
            return null;
        });
        server.rpc(link, "link", "DownloadToCloud", call -> {
            User user = call.user();
            Link l = null;
            for (Link each : links.values()) {
                l = each.key.equals(string(call.body, "LINK_KEY")) ? each : l;
            }
            if (l == null || l.expires <= System.currentTimeMillis() || (l.maxCount > 0 && l.count >= l.maxCount)) {
                throw new Fail(63011, "the link has ended");
            }
            Node target = own(state, user, number(call.body, "TARGET_PARENT_FOLDER_ID", 0));
            for (long id : l.items) {
                Node node = state.nodes.get(id);
                if (node != null && node.trashId == 0) {
                    copy(state, node, target, freeName(state, target.id, node.name));
                }
            }
            l.count++;
            return null;
        });

        // Shared folders: the owner's side.
        server.rpc(share, "share", "CreateShareFolder", call -> {
            Node folder = own(state, call.user(), number(call.body, "FOLDER_ID", 0));
            shared.putIfAbsent(folder.id, System.currentTimeMillis());
            return null;
        });
        server.rpc(share, "share", "CreateShareTicket", call -> {
            User user = call.user();
            Node folder = own(state, user, number(call.body, "FOLDER_ID", 0));
            shared.putIfAbsent(folder.id, System.currentTimeMillis());
            for (JsonElement e : call.body.getAsJsonArray("USER_LIST")) {
                JsonObject o = e.getAsJsonObject();
                Ticket t = ticket(state, folder.id, user.id, string(o, "MDN"), string(o, "EMAIL"), string(o, "NICKNAME"));
                t.permission = (int) number(o, "PERMISSION", 2);
                tickets.put(t.id, t);
            }
            return null;
        });
        server.rpc(share, "share", "GetInvitationMemberList", call -> invitees(tickets.values(), call.user()));
        server.rpc(share, "share", "GetSendShareTicketList", call -> {
            User user = call.user();
            JsonArray list = new JsonArray();
            for (Ticket t : tickets.values()) {
                if (t.ownerId == user.id && t.folderId == number(call.body, "FOLDER_ID", 0)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("SHARE_TICKET_ID", t.id);
                    o.addProperty("MDN", t.mdn);
                    o.addProperty("EMAIL", t.email);
                    o.addProperty("NICKNAME", t.nickname);
                    o.addProperty("PERMISSION", t.permission);
                    o.addProperty("CREATED_YMDT", State.date(t.created));
                    o.addProperty("EXPIRED_YMDT", State.date(t.expires));
                    list.add(o);
                }
            }
            return one("TICKET_LIST", list);
        });
        server.rpc(share, "share", "GetSharingFolderUserList", call -> {
            User user = call.user();
            JsonArray list = new JsonArray();
            for (Member m : members.values()) {
                if (m.folderId == number(call.body, "FOLDER_ID", 0) && owner(state, m.folderId) == user.id) {
                    list.add(memberJson(state, m));
                }
            }
            return one("USER_LIST", list);
        });
        server.rpc(share, "share", "UpdateShareFolderPermission", call -> {
            User user = call.user();
            for (JsonElement e : call.body.getAsJsonArray("USER_LIST")) {
                JsonObject o = e.getAsJsonObject();
                member(state, members, user, number(call.body, "FOLDER_ID", 0), number(o, "SHARING_FOLDER_ID", 0)).permission =
                        (int) number(o, "PERMISSION", 2);
            }
            return null;
        });
        server.rpc(share, "share", "KickShareFolderUser", call -> {
            User user = call.user();
            members.remove(member(state, members, user, number(call.body, "FOLDER_ID", 0), number(call.body, "SHARING_FOLDER_ID", 0)).id);
            return null;
        });
        server.rpc(share, "share", "DeleteShareTicket", call -> {
            tickets.remove(sentTicket(tickets, call.user(), number(call.body, "SHARE_TICKET_ID", 0)).id);
            return null;
        });
        server.rpc(share, "share", "UpdateShareTicket", call -> {
            User user = call.user();
            for (JsonElement e : call.body.getAsJsonArray("TICKET_LIST")) {
                JsonObject o = e.getAsJsonObject();
                sentTicket(tickets, user, number(o, "SHARE_TICKET_ID", 0)).permission = (int) number(o, "PERMISSION", 2);
            }
            return null;
        });
        server.rpc(share, "share", "ResendShareTicket", call -> {
            Ticket t = sentTicket(tickets, call.user(), number(call.body, "SHARE_TICKET_ID", 0));
            t.created = System.currentTimeMillis();
            t.expires = t.created + 7 * DAY;
            return null;
        });
        server.rpc(share, "share", "DeleteShareFolder", call -> {
            User user = call.user();
            long folderId = number(call.body, "FOLDER_ID", 0);
            if (!shared.containsKey(folderId) || owner(state, folderId) != user.id) {
                throw new Fail(63101, "not a shared folder");
            }
            shared.remove(folderId);
            members.values().removeIf(m -> m.folderId == folderId);
            tickets.values().removeIf(t -> t.folderId == folderId);
            return null;
        });
        server.rpc(share, "share", "GetSharingFolderList", call -> {
            User user = call.user();
            List<JsonObject> list = new ArrayList<>();
            for (long folderId : shared.keySet()) {
                Node folder = state.nodes.get(folderId);
                if (folder != null && folder.trashId == 0 && owner(state, folderId) == user.id) {
                    JsonObject o = state.entry(folder);
                    o.addProperty("SHARING_YN", "Y");
                    list.add(o);
                }
            }
            return page(call.body, list, "FOLDER_LIST");
        });

        // Shared folders: the invited user's side.
        server.rpc(share, "share", "GetShareTicketInfo", call -> {
            call.user();
            Ticket t = byKey(tickets, string(call.body, "SHARE_TICKET_KEY"), 63201);
            Node folder = state.nodes.get(t.folderId);
            if (!shared.containsKey(t.folderId) || folder == null || folder.trashId != 0) {
                throw new Fail(63101, "the folder is no longer shared");
            }
            JsonObject body = new JsonObject();
            body.addProperty("SHARE_TICKET_ID", t.id);
            body.addProperty("OWNER_NICKNAME", nickname(state.users.get(t.ownerId)));
            body.addProperty("FOLDER_NAME", folder.name);
            body.addProperty("PERMISSION", t.permission);
            return body;
        });
        server.rpc(share, "share", "AcceptShareTicketByKey", call -> {
            User user = call.user();
            Ticket t = byKey(tickets, string(call.body, "SHARE_TICKET_KEY"), 63201);
            Node folder = state.nodes.get(t.folderId);
            if (!shared.containsKey(t.folderId) || folder == null || folder.trashId != 0) {
                throw new Fail(63101, "the folder is no longer shared");
            }
            if (t.ownerId == user.id) {
                throw new Fail(63105, "own folder");
            }
            tickets.remove(t.id);
            Member m = null;
            for (Member each : members.values()) {
                m = each.folderId == t.folderId && each.userId == user.id ? each : m;
            }
            if (m == null) {
                m = new Member();
                m.id = state.newId();
                m.folderId = t.folderId;
                m.userId = user.id;
                m.created = System.currentTimeMillis();
                m.mdn = t.mdn;
                m.email = t.email;
                members.put(m.id, m);
            }
            m.permission = t.permission;
            JsonObject body = new JsonObject();
            body.addProperty("SHARE_FOLDER_ID", m.id);
            body.addProperty("FOLDER_ID", folder.id);
            body.addProperty("FOLDER_NAME", folder.name);
            body.addProperty("PERMISSION", m.permission);
            return body;
        });
        server.rpc(share, "share", "RejectShareTicketByKey", call -> {
            call.user();
            tickets.remove(byKey(tickets, string(call.body, "SHARE_TICKET_KEY"), 63201).id);
            return null;
        });
        server.rpc(share, "share", "GetRecvShareTicketList", call -> {
            User user = call.user();
            JsonArray list = new JsonArray();
            for (Ticket t : tickets.values()) {
                Node folder = state.nodes.get(t.folderId);
                if (addressedTo(t, user) && folder != null && t.expires > System.currentTimeMillis()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("SHARE_TICKET_ID", t.id);
                    o.addProperty("SHARE_TICKET_KEY", t.key);
                    o.addProperty("FOLDER_NAME", folder.name);
                    o.addProperty("OWNER_NICKNAME", nickname(state.users.get(t.ownerId)));
                    o.addProperty("PERMISSION", t.permission);
                    o.addProperty("CREATED_YMDT", State.date(t.created));
                    o.addProperty("EXPIRED_YMDT", State.date(t.expires));
                    list.add(o);
                }
            }
            return one("TICKET_LIST", list);
        });
        server.rpc(share, "share", "GetSharedFolderList", call -> {
            User user = call.user();
            List<JsonObject> list = new ArrayList<>();
            for (Member m : members.values()) {
                Node folder = state.nodes.get(m.folderId);
                if (m.userId == user.id && folder != null && folder.trashId == 0) {
                    list.add(sharedEntry(state, m, folder));
                }
            }
            return page(call.body, list, "FOLDER_LIST");
        });
        server.rpc(share, "share", "GetSharedFolderUserList", call -> {
            Member me = joined(members, call.user(), number(call.body, "SHARE_FOLDER_ID", 0));
            JsonArray list = new JsonArray();
            User owner = state.users.get(owner(state, me.folderId));
            JsonObject o = new JsonObject();
            o.addProperty("SHARING_FOLDER_ID", me.folderId);
            o.addProperty("USER_NICKNAME", nickname(owner));
            o.addProperty("MDN", "");
            o.addProperty("EMAIL", "");
            o.addProperty("PERMISSION", 1);
            o.addProperty("CREATED_YMDT", State.date(shared.get(me.folderId)));
            list.add(o);
            for (Member m : members.values()) {
                if (m.folderId == me.folderId) {
                    list.add(memberJson(state, m));
                }
            }
            JsonObject body = one("USER_LIST", list);
            body.addProperty("SHARING_FOLDER_ID", me.id);
            return body;
        });
        server.rpc(share, "share", "ExitSharedFolder", call -> {
            Member me = members.get(number(call.body, "SHARE_FOLDER_ID", 0));
            if (me == null || me.userId != call.user().id) {
                throw new Fail(63101, "not a member");
            }
            members.remove(me.id);
            return null;
        });

        // Items inside a shared folder (the owner's tree).
        server.rpc(share, "share", "GetList", call -> {
            Member m = joined(members, call.user(), number(call.body, "SHARE_FOLDER_ID", 0));
            Node folder = inShare(state, m, number(call.body, "FOLDER_ID", 0));
            JsonObject body = list(state, state.children(folder.id), call.body);
            body.addProperty("PERMISSION", m.permission);
            body.addProperty("FOLDER_NAME", folder.name);
            return body;
        });
        server.rpc(share, "share", "GetFolderById", call -> {
            Member m = joined(members, call.user(), number(call.body, "SHARE_FOLDER_ID", 0));
            JsonObject o = state.entry(inShare(state, m, number(call.body, "FOLDER_ID", 0)));
            o.addProperty("SHARE_FOLDER_ID", m.id);
            return o;
        });
        server.rpc(share, "share", "GetFileById", call -> {
            Member m = joined(members, call.user(), number(call.body, "SHARE_FOLDER_ID", 0));
            JsonObject o = state.entry(inShare(state, m, number(call.body, "FILE_ID", 0)));
            o.addProperty("SHARE_FOLDER_ID", m.id);
            return o;
        });
        server.rpc(share, "share", "CreateFolder", call -> {
            Member m = writer(members, call.user(), number(call.body, "SHARE_FOLDER_ID", 0));
            Node parent = inShare(state, m, number(call.body, "PARENT_FOLDER_ID", 0));
            String name = string(call.body, "FOLDER_NAME");
            Node same = named(state, parent.id, name);
            if (same != null && !"Y".equals(string(call.body, "NUMBERING_YN"))) {
                JsonObject body = new JsonObject();
                body.addProperty("FOLDER_ID", same.id);
                throw new Fail(51300, "a folder of that name exists", body);
            }
            JsonObject o = state.entry(state.newNode(parent.diskId, parent.id, true, freeName(state, parent.id, name)));
            o.addProperty("SHARE_FOLDER_ID", m.id);
            return o;
        });
        server.rpc(share, "share", "Move", call -> {
            User user = call.user();
            long type = number(call.body, "TYPE", 0);
            Node target;
            if (type == 0) {
                target = own(state, user, number(call.body, "TARGET_PARENT_FOLDER_ID", 0));
            } else {
                Member m = writer(members, user, number(call.body, "TARGET_SHARE_FOLDER_ID", 0));
                target = inShare(state, m, number(call.body, "TARGET_PARENT_FOLDER_ID", 0));
            }
            return batch(call.body, (row, id) -> {
                Node node;
                if (type == 1) {
                    node = own(state, user, id);
                } else {
                    Member from = writer(members, user, number(row, "SOURCE_SHARE_FOLDER_ID", 0));
                    node = inShare(state, from, id);
                    if (node.id == from.folderId) {
                        throw new Fail(63102, "the shared folder itself");
                    }
                }
                Node same = named(state, target.id, node.name);
                if (same != null && same != node) {
                    if (!"Y".equals(string(row, "OVERWRITE_YN")) || same.folder || node.folder) {
                        throw new Fail(node.folder ? 51300 : 51200, "exists");
                    }
                    state.nodes.remove(same.id);
                }
                if (node.folder && within(state, target, node.id)) {
                    throw new Fail(51305, "into itself");
                }
                move(state, node, target);
            });
        });
        server.rpc(share, "share", "Delete", call -> {
            User user = call.user();
            return batch(call.body, (row, id) -> {
                Member m = writer(members, user, number(row, "SHARE_FOLDER_ID", 0));
                Node node = inShare(state, m, id);
                if (node.id == m.folderId) {
                    throw new Fail(63102, "the shared folder itself");
                }
                node.trashId = state.newId();
                node.deleted = System.currentTimeMillis();
            });
        });
        server.rpc(share, "share", "UnzipShareFile", call -> {
            Member m = writer(members, call.user(), number(call.body, "SHARING_FOLDER_ID", 0));
            Node zip = inShare(state, m, number(call.body, "FILE_ID", 0));
            Node target = inShare(state, m, number(call.body, "FOLDER_ID", 0));
            unzip(state, zip, target);
            return null;
        });
        server.rpc(share, "share", "CheckUpload", call -> {
            Member m = writer(members, call.user(), number(call.body, "SHARE_FOLDER_ID", 0));
            Node parent = inShare(state, m, number(call.body, "PARENT_FOLDER_ID", 0));
            return checkUpload(state, uploads, call.user(), parent, string(call.body, "FILE_NAME"),
                    number(call.body, "FILE_SIZE", 0), "Y".equals(string(call.body, "OVERWRITE_YN")));
        });
        server.route("/csbox/share_fs", (exchange, rest) -> {
            synchronized (state) {
                User user = user(state, exchange);
                Member m = members.get(header(exchange, "X-SHARE_FOLDER_ID", 0));
                if (user == null || m == null || m.userId != user.id) {
                    CloudServer.sendJson(exchange, envelope(16000, "not a member", null));
                } else if ("PUT".equals(exchange.getRequestMethod())) {
                    CloudServer.sendJson(exchange, put(state, uploads, user, exchange, rest));
                } else {
                    Node node = state.nodes.get(header(exchange, "X-FILE_ID", -1));
                    get(exchange, node != null && node.trashId == 0 && within(state, node, m.folderId) ? node.data : null);
                }
            }
        });
    }

    // Shared-folder records.

    static Ticket ticket(State state, long folderId, long ownerId, String mdn, String email, String nickname) {
        Ticket t = new Ticket();
        t.id = state.newId();
        t.key = UUID.randomUUID().toString().replace("-", "");
        t.folderId = folderId;
        t.ownerId = ownerId;
        t.mdn = mdn;
        t.email = email;
        t.nickname = nickname;
        t.created = System.currentTimeMillis();
        t.expires = t.created + 7 * DAY;
        return t;
    }

    static Ticket byKey(Map<Long, Ticket> tickets, String key, int missing) throws Fail {
        for (Ticket t : tickets.values()) {
            if (t.key.equals(key) && t.expires > System.currentTimeMillis()) {
                return t;
            }
        }
        throw new Fail(missing, "no such invitation");
    }

    private static Ticket sentTicket(Map<Long, Ticket> tickets, User user, long id) throws Fail {
        Ticket t = tickets.get(id);
        if (t == null || t.ownerId != user.id) {
            throw new Fail(63201, "no such invitation");
        }
        return t;
    }

    /** A ticket is addressed to a user whose login id is its MDN or e-mail. */
    static boolean addressedTo(Ticket t, User user) {
        return user.loginId != null && (user.loginId.equalsIgnoreCase(t.mdn) || user.loginId.equalsIgnoreCase(t.email));
    }

    /** The people the user has invited before (the pickers' recent contacts). */
    static JsonObject invitees(Iterable<Ticket> tickets, User user) {
        Set<String> seen = new LinkedHashSet<>();
        JsonArray list = new JsonArray();
        for (Ticket t : tickets) {
            if (t.ownerId == user.id && seen.add(t.mdn + "|" + t.email)) {
                JsonObject o = new JsonObject();
                o.addProperty("MDN", t.mdn);
                o.addProperty("EMAIL", t.email);
                o.addProperty("NICKNAME", t.nickname);
                list.add(o);
            }
        }
        return one("USER_LIST", list);
    }

    private static JsonObject memberJson(State state, Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("SHARE_TICKET_ID", m.id);
        o.addProperty("SHARING_FOLDER_ID", m.id);
        o.addProperty("USER_NICKNAME", nickname(state.users.get(m.userId)));
        o.addProperty("MDN", m.mdn);
        o.addProperty("EMAIL", m.email);
        o.addProperty("PERMISSION", m.permission);
        o.addProperty("CREATED_YMDT", State.date(m.created));
        return o;
    }

    private static JsonObject sharedEntry(State state, Member m, Node folder) {
        JsonObject o = state.entry(folder);
        o.addProperty("SHARE_FOLDER_ID", m.id);
        o.addProperty("SHARED_YN", "Y");
        o.addProperty("OWNER_NICKNAME", nickname(state.users.get(owner(state, folder.id))));
        return o;
    }

    /** The member of the owner's folder named by the pair (folder id, member id), in either order as the app sends it. */
    private static Member member(State state, Map<Long, Member> members, User owner, long a, long b) throws Fail {
        Member m = members.containsKey(b) ? members.get(b) : members.get(a);
        if (m == null || (m.folderId != a && m.folderId != b) || owner(state, m.folderId) != owner.id) {
            throw new Fail(63101, "no such member");
        }
        return m;
    }

    private static Member joined(Map<Long, Member> members, User user, long shareFolderId) throws Fail {
        Member m = members.get(shareFolderId);
        if (m == null || m.userId != user.id) {
            throw new Fail(63101, "not a member of that shared folder");
        }
        return m;
    }

    private static Member writer(Map<Long, Member> members, User user, long shareFolderId) throws Fail {
        Member m = joined(members, user, shareFolderId);
        if (m.permission != 1) {
            throw new Fail(63102, "read-only member");
        }
        return m;
    }

    /** An item of the shared folder's subtree (0 or the folder's own id: the shared folder). */
    private static Node inShare(State state, Member m, long id) throws Fail {
        Node node = state.nodes.get(id == 0 ? m.folderId : id);
        if (node == null || node.trashId != 0 || !within(state, node, m.folderId)) {
            throw new Fail(51215, "no such item");
        }
        return node;
    }

    // Helpers on the folder tree, shared with the club group.

    static long owner(State state, long nodeId) {
        Node node = state.nodes.get(nodeId);
        State.Disk disk = node == null ? null : state.disks.get(node.diskId);
        return disk == null ? -1 : disk.userId;
    }

    static String nickname(User user) {
        return user == null ? "" : user.nickname != null ? user.nickname : user.loginId;
    }

    /** A live item of the user's main disk (0: its root); else 51215. */
    static Node own(State state, User user, long id) throws Fail {
        Node node = state.nodes.get(id == 0 ? state.disks.get(user.diskId).rootId : id);
        if (node == null || node.trashId != 0 || node.diskId != user.diskId) {
            throw new Fail(51215, "no such item");
        }
        return node;
    }

    /** Whether the node is the folder or lies under it. */
    static boolean within(State state, Node node, long folderId) {
        for (Node n = node; n != null; n = state.nodes.get(n.parentId)) {
            if (n.id == folderId) {
                return true;
            }
            if (n.parentId == n.id) {
                break;
            }
        }
        return false;
    }

    static boolean any(State state, Node node, java.util.function.Predicate<Node> test) {
        if (test.test(node)) {
            return true;
        }
        for (Node child : state.children(node.id)) {
            if (node.folder && any(state, child, test)) {
                return true;
            }
        }
        return false;
    }

    static long treeSize(State state, Node node) {
        long size = node.size();
        for (Node child : node.folder ? state.children(node.id) : new ArrayList<Node>()) {
            size += treeSize(state, child);
        }
        return size;
    }

    static Node named(State state, long parentId, String name) {
        for (Node n : state.children(parentId)) {
            if (n.name.equals(name)) {
                return n;
            }
        }
        return null;
    }

    /** The name, or "name (n).ext" with the first n free in the folder. */
    static String freeName(State state, long parentId, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        String free = name;
        for (int n = 1; named(state, parentId, free) != null; n++) {
            free = base + " (" + n + ")" + ext;
        }
        return free;
    }

    /** A copy of the item (a folder with its contents) under the target folder. */
    static Node copy(State state, Node node, Node target, String name) {
        Node copy = state.newNode(target.diskId, target.id, node.folder, name);
        copy.data = node.data;
        copy.sorted = node.sorted;
        for (Node child : node.folder ? state.children(node.id) : new ArrayList<Node>()) {
            copy(state, child, copy, child.name);
        }
        return copy;
    }

    static void move(State state, Node node, Node target) {
        node.parentId = target.id;
        node.edited = System.currentTimeMillis();
        setDisk(state, node, target.diskId);
    }

    private static void setDisk(State state, Node node, long diskId) {
        node.diskId = diskId;
        for (Node n : state.nodes.values()) {
            if (n.parentId == node.id && n.id != node.id && node.folder) {
                setDisk(state, n, diskId);
            }
        }
    }

    private static void unzip(State state, Node zip, Node target) throws Fail {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.data))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Node parent = target;
                String[] parts = e.getName().split("/");
                for (int i = 0; i < parts.length; i++) {
                    if (parts[i].isEmpty()) {
                        continue;
                    }
                    boolean folder = i < parts.length - 1 || e.isDirectory();
                    Node same = named(state, parent.id, parts[i]);
                    if (same == null || !same.folder || !folder) {
                        same = state.newNode(parent.diskId, parent.id, folder, folder ? parts[i] : freeName(state, parent.id, parts[i]));
                    }
                    if (!folder) {
                        same.data = in.readAllBytes();
                    }
                    parent = same;
                }
            }
        } catch (IOException e) {
            throw new Fail(63501, "not a zip file");
        }
    }

    interface Item {
        void apply(JsonObject row, long id) throws Fail;
    }

    /** A batch call: each FOLDER_LIST/FILE_LIST row applied, echoed with its RET_CODE. */
    static JsonObject batch(JsonObject body, Item item) {
        JsonObject reply = new JsonObject();
        for (String list : new String[]{"FOLDER_LIST", "FILE_LIST"}) {
            String key = list.equals("FILE_LIST") ? "FILE_ID" : "FOLDER_ID";
            JsonArray out = new JsonArray();
            for (JsonElement e : body.has(list) ? body.getAsJsonArray(list) : new JsonArray()) {
                JsonObject row = e.getAsJsonObject();
                int code = 0;
                try {
                    item.apply(row, number(row, key, 0));
                } catch (Fail fail) {
                    code = fail.code;
                }
                JsonObject o = new JsonObject();
                o.addProperty(key, number(row, key, 0));
                o.addProperty("RET_CODE", code);
                out.add(o);
            }
            reply.add(list, out);
        }
        return reply;
    }

    static JsonObject one(String key, JsonArray list) {
        JsonObject body = new JsonObject();
        body.add(key, list);
        return body;
    }

    /** A page from MARKER_START (an offset) of MARKER_COUNT items (all when absent); MARKER_START 0 once it ends. */
    static JsonObject page(JsonObject request, List<JsonObject> items, String key) {
        int start = (int) Math.min(items.size(), Math.max(0, number(request, "MARKER_START", 0)));
        int end = (int) Math.min(items.size(), start + number(request, "MARKER_COUNT", items.size()));
        JsonArray list = new JsonArray();
        items.subList(start, end).forEach(list::add);
        JsonObject body = one(key, list);
        body.addProperty("MARKER_START", end < items.size() ? end : 0);
        return body;
    }

    /** The paged folder-list reply (folders first) in the request's SORT and ORDER. */
    static JsonObject list(State state, List<Node> nodes, JsonObject request) {
        Comparator<Node> order;
        switch (string(request, "SORT")) {
            case "D":
                order = Comparator.comparingLong(n -> n.edited);
                break;
            case "T":
                order = Comparator.comparingLong(n -> n.sorted);
                break;
            case "S":
                order = Comparator.comparingLong(Node::size);
                break;
            default:
                order = Comparator.comparing(n -> n.name.toLowerCase(Locale.ROOT));
        }
        if (number(request, "ORDER", 0) == 1) {
            order = order.reversed();
        }
        List<Node> sorted = new ArrayList<>(nodes);
        sorted.sort(Comparator.<Node, Boolean>comparing(n -> !n.folder).thenComparing(order));
        List<JsonObject> entries = new ArrayList<>();
        sorted.forEach(n -> entries.add(state.entry(n)));
        JsonObject page = page(request, entries, "FILE_LIST");
        JsonArray folders = new JsonArray(), files = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("FILE_LIST")) {
            (e.getAsJsonObject().has("FILE_ID") ? files : folders).add(e);
        }
        page.add("FOLDER_LIST", folders);
        page.add("FILE_LIST", files);
        page.addProperty("PRIORITY", 0);
        return page;
    }

    // Storage: uploads begun by a CheckUpload, and downloads with Range.

    static JsonObject checkUpload(State state, Map<String, Upload> uploads, User user, Node parent, String name, long size, boolean overwrite) throws Fail {
        if (named(state, parent.id, name) != null && !overwrite) {
            throw new Fail(51200, "the file exists");
        }
        Upload up = new Upload();
        up.userId = user.id;
        up.diskId = parent.diskId;
        up.parentId = parent.id;
        up.name = name;
        up.size = size;
        up.overwrite = overwrite;
        String uri = "/upload/" + state.newId();
        uploads.put(uri, up);
        JsonObject body = new JsonObject();
        body.addProperty("PARENT_FOLDER_ID", parent.id);
        body.addProperty("FILE_NAME", name);
        body.addProperty("UPLOAD_URI", uri);
        body.addProperty("OFFSET", 0);
        body.addProperty("FILE_SIZE", size);
        return body;
    }

    /** A PUT of part of a file to an upload; the file is made in its folder once all bytes are in. */
    static JsonObject put(State state, Map<String, Upload> uploads, User user, HttpExchange exchange, String uri) throws IOException {
        Upload up = uploads.get(uri);
        if (up == null || up.userId != user.id) {
            return envelope(51221, "no such upload", null);
        }
        byte[] part = received(exchange, up.data.length);
        up.data = concat(up.data, part);
        JsonObject body = new JsonObject();
        body.addProperty("PARENT_FOLDER_ID", up.parentId);
        body.addProperty("FILE_NAME", up.name);
        body.addProperty("FILE_ID", 0);
        body.addProperty("OFFSET", up.data.length);
        body.addProperty("SERVER_TIME", State.date(System.currentTimeMillis()));
        if (up.data.length >= up.size) {
            uploads.remove(uri);
            Node node = named(state, up.parentId, up.name);
            if (node == null || node.folder) {
                node = state.newNode(up.diskId, up.parentId, false, node == null ? up.name : freeName(state, up.parentId, up.name));
            }
            node.data = up.data;
            node.edited = System.currentTimeMillis();
            body.addProperty("FILE_ID", node.id);
            body.addProperty("FILE_NAME", node.name);
        }
        return envelope(0, "", body);
    }

    /** The request's bytes; with X-UPLOAD_RANGE a part that must start at the bytes held. */
    static byte[] received(HttpExchange exchange, long held) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String range = exchange.getRequestHeaders().getFirst("X-UPLOAD_RANGE");
        if (range != null && range.startsWith("bytes=")) {
            long from = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (from < held) {
                return java.util.Arrays.copyOfRange(bytes, (int) Math.min(bytes.length, held - from), bytes.length);
            }
        }
        return bytes;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** A download: the bytes (206 from RANGE: bytes=n-), or 51215 when there is nothing to send. */
    static void get(HttpExchange exchange, byte[] data) throws IOException {
        if (data == null) {
            CloudServer.sendJson(exchange, envelope(51215, "no such file", null));
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("RANGE");
        if (range != null && range.startsWith("bytes=") && data.length > 0) {
            int from = (int) Math.min(data.length - 1, Long.parseLong(range.substring(6, range.indexOf('-'))));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            CloudServer.send(exchange, 206, "application/octet-stream", java.util.Arrays.copyOfRange(data, from, data.length));
        } else {
            CloudServer.send(exchange, 200, "application/octet-stream", data);
        }
    }

    /** The signed-in user named by a storage request's X-USER_ID and X-ACCESS_TOKEN, or null. */
    static User user(State state, HttpExchange exchange) {
        User user = state.users.get(header(exchange, "X-USER_ID", -1));
        String token = exchange.getRequestHeaders().getFirst("X-ACCESS_TOKEN");
        return user != null && user.token != null && user.token.equals(token) ? user : null;
    }

    static long header(HttpExchange exchange, String name, long otherwise) {
        String value = exchange.getRequestHeaders().getFirst(name);
        try {
            return value == null ? otherwise : Long.parseLong(URLDecoder.decode(value, StandardCharsets.UTF_8).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static JsonObject envelope(int code, String message, JsonObject body) {
        JsonObject head = new JsonObject();
        head.addProperty("RET_CODE", code);
        head.addProperty("RET_MSG", message);
        JsonObject reply = new JsonObject();
        reply.add("HEADER", head);
        reply.add("BODY", body == null ? new JsonObject() : body);
        return reply;
    }
}
