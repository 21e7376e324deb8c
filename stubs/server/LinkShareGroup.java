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

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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

    static void register(CloudServer server) {
        State state = server.state;
        Map<Long, Link> links = new LinkedHashMap<>();
        Map<Long, Long> shared = new LinkedHashMap<>();          // shared folder id -> when it was shared
        Map<Long, Ticket> tickets = new LinkedHashMap<>();
        Map<Long, Member> members = new LinkedHashMap<>();
        String link = "/csbox/link", share = "/csbox/share";

        server.rpc(link, "link", "CreateLink", call -> {
            User user = call.user();
            Link l = new Link();
            for (String list : new String[]{"FOLDER_LIST", "FILE_LIST"}) {
                for (JsonElement e : call.body.getAsJsonArray(list)) {
                    boolean folder = list.equals("FOLDER_LIST");
                    Node node = FileGroup.node(state, disk(state, user), number(e.getAsJsonObject(), folder ? "FOLDER_ID" : "FILE_ID", 0), folder);
                    l.items.add(node.id);
                    l.size += state.subtree(node).stream().mapToLong(Node::size).sum();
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
                music |= state.subtree(state.nodes.get(id)).stream().anyMatch(n -> !n.folder && State.fileType(n.name) == 2);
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
            Link l = link(state, links, string(call.body, "LINK_KEY"));
            if (l == null || l.expires <= System.currentTimeMillis() || (l.maxCount > 0 && l.count >= l.maxCount)) {
                throw new Fail(63011, "the link has ended");
            }
            Node target = FileGroup.folder(state, disk(state, user), number(call.body, "TARGET_PARENT_FOLDER_ID", 0));
            for (long id : l.items) {
                Node node = state.nodes.get(id);
                if (node != null && state.live(node)) {
                    String name = state.freeName(target.id, node.name, node.folder);
                    Node copy = FileGroup.copyTo(state, node, target);
                    copy.name = name;
                    state.logChange(copy, 1);
                }
            }
            l.count++;
            return null;
        });

        // Shared folders: the owner's side.
        server.rpc(share, "share", "CreateShareFolder", call -> {
            Node folder = FileGroup.folder(state, disk(state, call.user()), number(call.body, "FOLDER_ID", 0));
            shared.putIfAbsent(folder.id, System.currentTimeMillis());
            return null;
        });
        server.rpc(share, "share", "CreateShareTicket", call -> {
            User user = call.user();
            Node folder = FileGroup.folder(state, disk(state, user), number(call.body, "FOLDER_ID", 0));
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
            JsonObject body = FileGroup.page(state, state.children(folder.id), call.body, "FOLDER_LIST", "FILE_LIST");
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
            call.body.addProperty("PARENT_FOLDER_ID", parent.id);
            JsonObject o = FileGroup.createFolder(call, state.disks.get(parent.diskId));
            o.addProperty("SHARE_FOLDER_ID", m.id);
            return o;
        });
        server.rpc(share, "share", "Move", call -> {
            User user = call.user();
            long type = number(call.body, "TYPE", 0);
            Node target = type == 0 ? FileGroup.folder(state, disk(state, user), number(call.body, "TARGET_PARENT_FOLDER_ID", 0))
                    : inShare(state, writer(members, user, number(call.body, "TARGET_SHARE_FOLDER_ID", 0)), number(call.body, "TARGET_PARENT_FOLDER_ID", 0));
            return FileGroup.batch(call.body, (item, folder) -> {
                if (type == 1) {
                    return FileGroup.node(state, disk(state, user), number(item, folder ? "FOLDER_ID" : "FILE_ID", 0), folder);
                }
                return item(state, writer(members, user, number(item, "SOURCE_SHARE_FOLDER_ID", 0)), number(item, folder ? "FOLDER_ID" : "FILE_ID", 0));
            }, (node, item) -> {
                long from = node.diskId;
                FileGroup.moveTo(state, node, target, FileGroup.overwrite(item, call.body));
                if (from != node.diskId) {
                    node.diskId = from;
                    state.logChange(node, 2);
                    node.diskId = target.diskId;
                }
                state.logChange(node, from != node.diskId ? 1 : 5);
                return true;
            });
        });
        // Copy and its checks go as Move does: TYPE 0 out of the share into the caller's disk (a
        // reader may copy), another TYPE into the share; Rename is a writer's.
        server.rpc(share, "share", "CheckCopy", call -> FileGroup.checkClash(call, target(state, members, call), sources(state, members, call), "COPIABLE_YN", "Y"));
        server.rpc(share, "share", "CheckMove", call -> FileGroup.checkClash(call, target(state, members, call), sources(state, members, call), "UNSHARE_YN", "N"));
        server.rpc(share, "share", "Copy", call -> FileGroup.copy(call, target(state, members, call), sources(state, members, call)));
        server.rpc(share, "share", "Rename", call -> {
            User user = call.user();
            return FileGroup.rename(call, (item, folder) -> item(state, writer(members, user, number(item, "SHARE_FOLDER_ID", 0)),
                    number(item, folder ? "FOLDER_ID" : "FILE_ID", 0)));
        });
        server.rpc(share, "share", "Delete", call -> {
            User user = call.user();
            return FileGroup.batch(call.body, (item, folder) -> item(state, writer(members, user, number(item, "SHARE_FOLDER_ID", 0)),
                    number(item, folder ? "FOLDER_ID" : "FILE_ID", 0)), (node, item) -> {
                FileGroup.trash(state, node);
                return true;
            });
        });
        server.rpc(share, "share", "UnzipShareFile", call -> {
            Member m = writer(members, call.user(), number(call.body, "SHARING_FOLDER_ID", 0));
            inShare(state, m, number(call.body, "FILE_ID", 0));
            JsonObject body = new JsonObject();
            body.addProperty("FILE_ID", number(call.body, "FILE_ID", 0));
            body.addProperty("TARGET_PARENT_FOLDER_ID", inShare(state, m, number(call.body, "FOLDER_ID", 0)).id);
            FileGroup.extract(new CloudServer.Call(call.path, call.header, body, state), ownerDisk(state, m));
            return null;
        });
        server.rpc(share, "share", "CheckUpload", call -> {
            Member m = writer(members, call.user(), number(call.body, "SHARE_FOLDER_ID", 0));
            call.body.addProperty("PARENT_FOLDER_ID", inShare(state, m, number(call.body, "PARENT_FOLDER_ID", 0)).id);
            return FileGroup.checkUpload(call, ownerDisk(state, m));
        });
        FileGroup.storage(server, "/csbox/share_fs", call -> ownerDisk(state, joined(members, call.user(), number(call.header, "SHARE_FOLDER_ID", 0))));
    }

    /** The link a key names: one of this group's or a story album's (StoryGroup.links), or null. */
    static Link link(State state, Map<Long, Link> links, String key) {
        for (Link each : links.values()) {
            if (each.key.equals(key)) {
                return each;
            }
        }
        StoryGroup story = StoryGroup.of(state);
        return story == null ? null : story.links.get(key);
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
        Node node = state.nodes.get(id <= 0 ? m.folderId : id);
        if (node == null || !state.live(node) || !within(state, node, m.folderId)) {
            throw new Fail(51205, "no such item");
        }
        return node;
    }

    /** The target folder of a copy or move: the caller's (TYPE 0) or a shared one they may write in. */
    private static Node target(State state, Map<Long, Member> members, CloudServer.Call call) throws Fail {
        User user = call.user();
        return number(call.body, "TYPE", 0) == 0 ? FileGroup.folder(state, disk(state, user), number(call.body, "TARGET_PARENT_FOLDER_ID", 0))
                : inShare(state, writer(members, user, number(call.body, "TARGET_SHARE_FOLDER_ID", 0)), number(call.body, "TARGET_PARENT_FOLDER_ID", 0));
    }

    /** The items of a copy or move: the caller's own (TYPE 1) or a shared folder's they joined. */
    private static FileGroup.Finder sources(State state, Map<Long, Member> members, CloudServer.Call call) throws Fail {
        User user = call.user();
        return (item, folder) -> number(call.body, "TYPE", 0) == 1
                ? FileGroup.node(state, disk(state, user), number(item, folder ? "FOLDER_ID" : "FILE_ID", 0), folder)
                : item(state, joined(members, user, number(item, "SOURCE_SHARE_FOLDER_ID", 0)), number(item, folder ? "FOLDER_ID" : "FILE_ID", 0));
    }

    /** An item inside the shared folder (not the folder itself), as a batch row names it. */
    private static Node item(State state, Member m, long id) throws Fail {
        Node node = inShare(state, m, id);
        if (node.id == m.folderId) {
            throw new Fail(63102, "the shared folder itself");
        }
        return node;
    }

    private static State.Disk ownerDisk(State state, Member m) {
        return state.disks.get(state.nodes.get(m.folderId).diskId);
    }

    static State.Disk disk(State state, User user) {
        return state.disks.get(user.diskId);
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
