/*
 * The hidden folder: a second disk behind a password, its secret token, hide and unhide, the secret resource calls and secret_fs (part of the replacement servers, a stand-in in stubs/server; README).
 * The resource calls and the storage are FileGroup's, on the hidden disk that a valid SECRET_TOKEN opens.
 */
package server;

import com.google.gson.JsonObject;
import server.CloudServer.Call;
import server.CloudServer.Fail;
import server.State.Disk;
import server.State.Node;

import java.util.UUID;

import static server.CloudServer.number;
import static server.CloudServer.string;

final class HiddenGroup {

    /** Wrong passwords in a row before the hidden folder locks (51900). */
    static final int TRIES = 5;
    /** A secret token's life in seconds (EXPIRE; the app renews it at 80% of that). */
    static final long EXPIRE = 600;

    /** The user's hidden disk, opened by the SECRET_TOKEN of the BODY (or of the X-SECRET_TOKEN header); else 51105. */
    static final FileGroup.Scope SECRET = call -> {
        Disk disk = call.state.disks.get(call.user().hiddenDiskId);
        String token = call.body.has("SECRET_TOKEN") ? string(call.body, "SECRET_TOKEN") : string(call.header, "SECRET_TOKEN");
        if (disk == null || disk.secretToken == null || !disk.secretToken.equals(token) || disk.tokenExpire < System.currentTimeMillis()) {
            throw new Fail(51105, "secret token not valid");
        }
        return disk;
    };

    private HiddenGroup() {
    }

    static void register(CloudServer server) {
        String secret = "/csbox/secret";
        server.rpc(secret, "hidden", "CheckHiddenDisk", HiddenGroup::check);
        server.rpc(secret, "hidden", "CreateHiddenDisk", HiddenGroup::create);
        server.rpc(secret, "hidden", "EnterHiddenDisk", HiddenGroup::enter);
        server.rpc(secret, "hidden", "GetSecretToken", call -> token(SECRET.disk(call), new JsonObject()));
        server.rpc(secret, "hidden", "DeleteHiddenDisk", HiddenGroup::delete);
        server.rpc(secret, "hidden", "CheckHide", call -> checkMove(call, call.user().diskId, SECRET.disk(call).id, "HIDABLE_YN"));
        server.rpc(secret, "hidden", "Hide", call -> move(call, call.user().diskId, SECRET.disk(call).id));
        server.rpc(secret, "hidden", "CheckUnhide", call -> checkMove(call, SECRET.disk(call).id, call.user().diskId, "UNHIDABLE_YN"));
        server.rpc(secret, "hidden", "Unhide", call -> move(call, SECRET.disk(call).id, call.user().diskId));
        server.rpc(secret, "hidden", "RequestUnlockEmail", call -> mail(call, "unlock"));
        server.rpc(secret, "hidden", "RequestMailVerification", call -> mail(call, "verification"));
        FileGroup.resource(server, secret, SECRET);
        FileGroup.storage(server, secret + "_fs", SECRET);
    }

    /** A new secret token with its EXPIRE (seconds) in the reply. */
    static JsonObject token(Disk disk, JsonObject reply) {
        disk.secretToken = UUID.randomUUID().toString();
        disk.tokenExpire = System.currentTimeMillis() + EXPIRE * 1000;
        reply.addProperty("SECRET_TOKEN", disk.secretToken);
        reply.addProperty("EXPIRE", EXPIRE);
        return reply;
    }

    /** The hidden disk's info and a new token, as Create and Enter answer. */
    static JsonObject opened(State state, Disk disk) {
        JsonObject reply = new JsonObject();
        reply.addProperty("DISK_ID", disk.id);
        reply.addProperty("ROOT_FOLDER_ID", disk.rootId);
        reply.addProperty("NAME", "hidden");
        reply.addProperty("CAPACITY", disk.capacity);
        reply.addProperty("USAGE", state.usage(disk.id));
        reply.addProperty("EMAIL_YN", "N");
        return token(disk, reply);
    }

    static JsonObject check(Call call) throws Fail {
        JsonObject reply = new JsonObject();
        reply.addProperty("HIDDEN_YN", call.state.disks.containsKey(call.user().hiddenDiskId) ? "Y" : "N");
        return reply;
    }

    static JsonObject create(Call call) throws Fail {
        State.User user = call.user();
        if (call.state.disks.containsKey(user.hiddenDiskId)) {
            throw new Fail(51901, "the hidden folder exists");
        }
        Disk disk = call.state.newDisk(user, true);
        disk.password = string(call.body, "PASSWORD");
        user.hiddenDiskId = disk.id;
        return opened(call.state, disk);
    }

    /** The right password opens the disk; a wrong one is 51904 with REMAIN_PASSWORD_COUNT, and after TRIES in a row 51900 (locked). */
    static JsonObject enter(Call call) throws Fail {
        Disk disk = call.state.disks.get(call.user().hiddenDiskId);
        if (disk == null) {
            throw new Fail(51902, "no hidden folder");
        }
        JsonObject locked = new JsonObject();
        locked.addProperty("EMAIL_YN", "N");
        if (disk.failures >= TRIES) {
            throw new Fail(51900, "the hidden folder is locked", locked);
        }
        if (!disk.password.equals(string(call.body, "PASSWORD"))) {
            disk.failures++;
            if (disk.failures >= TRIES) {
                throw new Fail(51900, "the hidden folder is locked", locked);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("REMAIN_PASSWORD_COUNT", TRIES - disk.failures);
            throw new Fail(51904, "wrong password", reply);
        }
        disk.failures = 0;
        return opened(call.state, disk);
    }

    /** Drops the hidden disk and all it holds. */
    static JsonObject delete(Call call) throws Fail {
        Disk disk = SECRET.disk(call);
        call.state.nodes.values().removeIf(node -> node.diskId == disk.id);
        call.state.disks.remove(disk.id);
        call.user().hiddenDiskId = 0;
        return new JsonObject();
    }

    /** CheckHide / CheckUnhide: the items whose name is taken in the target folder of the other disk, and the flag the caller reads. */
    static JsonObject checkMove(Call call, long from, long to, String flag) throws Fail {
        State state = call.state;
        Node target = FileGroup.folder(state, state.disks.get(to), number(call.body, "TARGET_PARENT_FOLDER_ID", 0));
        JsonObject reply = FileGroup.batch(call.body, FileGroup.items(state, state.disks.get(from)), (node, item) -> {
            FileGroup.clear(state, target, node.name, node.folder, false, node);
            return false;
        });
        reply.addProperty(flag, "Y");
        reply.addProperty("WARN_YN", "N");
        return reply;
    }

    /** Hide and Unhide: moves between the user's disks (the gallery loses hidden photos and gets unhidden ones back). */
    static JsonObject move(Call call, long from, long to) throws Fail {
        State state = call.state;
        Node target = FileGroup.folder(state, state.disks.get(to), number(call.body, "TARGET_PARENT_FOLDER_ID", 0));
        return FileGroup.batch(call.body, FileGroup.items(state, state.disks.get(from)), (node, item) -> {
            boolean overwrite = FileGroup.overwrite(item, call.body);
            if (FileGroup.mergeTarget(state, target, node, overwrite) == null) {
                FileGroup.clear(state, target, node.name, node.folder, overwrite, node);
            }
            state.logChange(node, 2);
            state.logChange(FileGroup.moveTo(state, node, target, overwrite), 1);
            return true;
        });
    }

    /** No mail goes out: the request is logged. */
    static JsonObject mail(Call call, String kind) throws Fail {
        System.out.println("cloud server: hidden-folder " + kind + " mail for user " + call.user().loginId);
        return new JsonObject();
    }
}
