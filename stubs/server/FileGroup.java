/*
 * Folders and files (resource), the trash (recycler), favourites (service), the disk calls (user/GetDisk,
 * GetDetailsOfDisk), the gallery and the file storage (folder_fs) (part of the replacement servers, a
 * stand-in in stubs/server; README). Everything is read from and done to State's folder trees; the
 * resource calls and the storage are registered again on the secret paths by HiddenGroup.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import server.CloudServer.Call;
import server.CloudServer.Fail;
import server.State.Disk;
import server.State.Node;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static server.CloudServer.number;
import static server.CloudServer.string;

final class FileGroup {

    /** The disk a call works on: the user's main disk here, the hidden disk its secret token opens in HiddenGroup. */
    interface Scope {
        Disk disk(Call call) throws Fail;
    }

    /** Finds the item of one FOLDER_LIST / FILE_LIST entry of a batch request. */
    interface Finder {
        Node find(JsonObject item, boolean folder) throws Fail;
    }

    /** Does a batch call's work on one item; false leaves the item out of the reply (checks list clashes only). */
    interface Op {
        boolean apply(Node node, JsonObject item) throws Fail;
    }

    static final Scope MAIN = call -> call.state.disks.get(call.user().diskId);

    private FileGroup() {
    }

    static void register(CloudServer server) {
        String folder = "/csbox/folder";
        resource(server, folder, MAIN);
        storage(server, folder + "_fs", MAIN);
        server.rpc(folder, "user", "GetDisk", call -> disk(call, false));
        server.rpc(folder, "user", "GetDetailsOfDisk", call -> disk(call, true));
        server.rpc(folder, "recycler", "GetList", FileGroup::trashList);
        server.rpc(folder, "recycler", "Restore", call -> trashBatch(call, (node, item) -> restore(call.state, node, item)));
        server.rpc(folder, "recycler", "CheckDuplicate", call -> trashBatch(call, (node, item) -> {
            clear(call.state, restoreTarget(call.state, node, item), node.name, node.folder, false, node);
            return false;
        }));
        server.rpc(folder, "recycler", "Delete", call -> trashBatch(call, (node, item) -> remove(call.state, node)));
        server.rpc(folder, "recycler", "Empty", FileGroup::emptyTrash);
        server.rpc(folder, "recycler", "GetRecyclerProperty", call -> trashCycle(call, false));
        server.rpc(folder, "recycler", "SetRecyclerProperty", call -> trashCycle(call, true));
        server.rpc(folder, "service", "AddFavorites", call -> favorite(call, true));
        server.rpc(folder, "service", "RemoveFavorites", call -> favorite(call, false));
        server.rpc(folder, "service", "GetFavoritesList", FileGroup::favorites);
        String gallery = "/csbox/gallery";
        server.rpc(gallery, "gallery", "GetList", FileGroup::galleryList);
        server.rpc(gallery, "gallery", "GetLastChangeLogId", call -> lastChange(call, new JsonObject()));
        server.rpc(gallery, "gallery", "GetChangeLog", FileGroup::changeLog);
        server.rpc(gallery, "gallery", "GetImageProperty", FileGroup::imageProperty);
        server.rpc(gallery, "gallery", "ExcludeImageClassification", FileGroup::excludeClassification);
        server.rpc(gallery, "gallery", "GetPetNameList", FileGroup::petNames);
    }

    /** The resource calls on an envelope path, each on the scope's disk. */
    static void resource(CloudServer server, String path, Scope scope) {
        server.rpc(path, "resource", "GetList", call -> list(call, scope.disk(call)));
        server.rpc(path, "resource", "GetAllFileList", call -> allFiles(call, scope.disk(call)));
        server.rpc(path, "resource", "GetFolderById", call -> byId(call, scope.disk(call), true));
        server.rpc(path, "resource", "GetFileById", call -> byId(call, scope.disk(call), false));
        server.rpc(path, "resource", "GetFileByName", call -> byName(call, scope.disk(call)));
        server.rpc(path, "resource", "CreateFolder", call -> createFolder(call, scope.disk(call)));
        server.rpc(path, "resource", "Rename", call -> rename(call, scope.disk(call)));
        server.rpc(path, "resource", "CheckMove", call -> checkClash(call, scope.disk(call), "UNSHARE_YN", "N"));
        server.rpc(path, "resource", "Move", call -> move(call, scope.disk(call)));
        server.rpc(path, "resource", "CheckCopy", call -> checkClash(call, scope.disk(call), "COPIABLE_YN", "Y"));
        server.rpc(path, "resource", "Copy", call -> copy(call, scope.disk(call)));
        server.rpc(path, "resource", "Delete", call -> delete(call, scope.disk(call)));
        server.rpc(path, "resource", "CheckEncryptFile", call -> encrypt(call, scope.disk(call), false));
        server.rpc(path, "resource", "EncryptFile", call -> encrypt(call, scope.disk(call), true));
        server.rpc(path, "resource", "CheckDecryptFile", call -> decrypt(call, scope.disk(call), false));
        server.rpc(path, "resource", "DecryptFile", call -> decrypt(call, scope.disk(call), true));
        server.rpc(path, "resource", "CheckPassword", call -> decrypt(call, scope.disk(call), false));
        server.rpc(path, "resource", "GetStreamingUrl", call -> streamingUrl(call, scope.disk(call), server.baseUrl() + path + "_fs"));
        server.rpc(path, "resource", "ExtractFile", call -> extract(call, scope.disk(call)));
        server.rpc(path, "resource", "CheckUpload", call -> checkUpload(call, scope.disk(call)));
    }

    // Shared helpers.

    /** The live item of this id and kind on the disk; else 51205. */
    static Node node(State state, Disk disk, long id, boolean folder) throws Fail {
        Node node = state.nodes.get(id);
        if (node == null || node.diskId != disk.id || node.folder != folder || !state.live(node)) {
            throw new Fail(51205, (folder ? "no such folder " : "no such file ") + id);
        }
        return node;
    }

    /** A live folder of the disk; an id of 0 or less is its root. */
    static Node folder(State state, Disk disk, long id) throws Fail {
        return node(state, disk, id > 0 ? id : disk.rootId, true);
    }

    static Finder items(State state, Disk disk) {
        return (item, folder) -> node(state, disk, number(item, folder ? "FOLDER_ID" : "FILE_ID", -1), folder);
    }

    /** The batch reply: each FOLDER_LIST / FILE_LIST entry echoed with its id, name and RET_CODE. */
    static JsonObject batch(JsonObject body, Finder finder, Op op) {
        JsonObject reply = new JsonObject();
        for (String list : new String[] {"FOLDER_LIST", "FILE_LIST"}) {
            boolean folder = list.equals("FOLDER_LIST");
            JsonArray out = new JsonArray();
            JsonArray in = body.has(list) && body.get(list).isJsonArray() ? body.getAsJsonArray(list) : new JsonArray();
            for (JsonElement element : in) {
                JsonObject item = element.getAsJsonObject();
                JsonObject result = new JsonObject();
                for (String key : new String[] {"FOLDER_ID", "FILE_ID", "TRASH_ID"}) {
                    if (item.has(key)) {
                        result.add(key, item.get(key));
                    }
                }
                Node node = null;
                boolean keep = true;
                int code = 0;
                try {
                    node = finder.find(item, folder);
                    keep = op.apply(node, item);
                } catch (Fail fail) {
                    code = fail.code;
                }
                if (node != null) {
                    result.addProperty(folder ? "FOLDER_NAME" : "FILE_NAME", node.name);
                } else if (item.has(folder ? "FOLDER_NAME" : "FILE_NAME")) {
                    // a refused row names the item as asked (a refused rename's row is read by its name first)
                    result.add(folder ? "FOLDER_NAME" : "FILE_NAME", item.get(folder ? "FOLDER_NAME" : "FILE_NAME"));
                }
                result.addProperty("RET_CODE", code);
                if (keep) {
                    out.add(result);
                }
            }
            reply.add(list, out);
        }
        return reply;
    }

    /** One page of a list, folders first in SORT/ORDER, from MARKER_START (an offset) for MARKER_COUNT (all when absent): MARKER_START is the next offset, 0 at the end. */
    static JsonObject page(State state, List<Node> items, JsonObject body, String folderKey, String fileKey) {
        String sort = string(body, "SORT");
        Comparator<Node> key = sort.equals("D") ? Comparator.comparingLong((Node n) -> n.sorted)
                : sort.equals("S") ? Comparator.comparingLong(Node::size)
                : sort.equals("T") ? Comparator.comparingInt((Node n) -> State.fileType(n.name))
                : Comparator.comparing((Node n) -> n.name.toLowerCase(Locale.ROOT));
        if (number(body, "ORDER", 0) == 1) {
            key = key.reversed();
        }
        items.sort(Comparator.comparing((Node n) -> !n.folder).thenComparing(key).thenComparingLong(n -> n.id));
        int start = (int) Math.min(items.size(), Math.max(0, number(body, "MARKER_START", 0)));
        int end = (int) Math.min(items.size(), start + number(body, "MARKER_COUNT", items.size()));
        JsonArray folders = new JsonArray();
        JsonArray files = new JsonArray();
        for (Node node : items.subList(start, end)) {
            (node.folder ? folders : files).add(state.entry(node));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("MARKER_START", end < items.size() ? end : 0);
        reply.addProperty("PRIORITY", 0);
        reply.addProperty("TOTAL_ROW_COUNT", items.size());
        reply.add(folderKey, folders);
        reply.add(fileKey, files);
        return reply;
    }

    static boolean overwrite(JsonObject item, JsonObject body) {
        return "Y".equals(item.has("OVERWRITE_YN") ? string(item, "OVERWRITE_YN") : string(body, "OVERWRITE_YN"));
    }

    /** Frees a name in a folder for an item: a clash fails (51300 a folder, 51200 a file) unless overwrite sends the other item to the trash. */
    static void clear(State state, Node folder, String name, boolean isFolder, boolean overwrite, Node self) throws Fail {
        Node clash = state.child(folder.id, name, isFolder);
        if (clash != null && clash != self) {
            if (!overwrite) {
                throw new Fail(isFolder ? 51300 : 51200, name + " exists");
            }
            trash(state, clash);
        }
    }

    static void trash(State state, Node node) {
        state.logChange(node, 2);
        node.trashId = state.newId();
        node.deleted = System.currentTimeMillis();
    }

    /** The folder of a folder's name in target that it merges into with overwrite (rather than sending it to the trash), else null. */
    static Node mergeTarget(State state, Node target, Node node, boolean overwrite) {
        Node same = node.folder && overwrite ? state.child(target.id, node.name, true) : null;
        return same != node ? same : null;
    }

    /** Moves an item and what is under it into a folder of this or another disk (hide and unhide move between disks); the item that ends there (with overwrite, a folder of its name merges what it held). */
    static Node moveTo(State state, Node node, Node target, boolean overwrite) throws Fail {
        for (Node n = target; n != null; n = state.nodes.get(n.parentId)) {
            if (n == node) {
                throw new Fail(51303, "a folder can't go into itself");
            }
        }
        Node same = mergeTarget(state, target, node, overwrite);
        if (same != null) {
            for (Node child : state.children(node.id)) {
                moveTo(state, child, same, true);
            }
            state.nodes.remove(node.id);
            return same;
        }
        clear(state, target, node.name, node.folder, overwrite, node);
        node.parentId = target.id;
        for (Node n : state.subtree(node)) {
            n.diskId = target.diskId;
        }
        return node;
    }

    /** Copies an item into a folder; with overwrite a file of its name there goes to the trash and a folder of its name takes in copies of what it holds. */
    static Node copyInto(State state, Node node, Node target, boolean overwrite) throws Fail {
        Node same = mergeTarget(state, target, node, overwrite);
        if (same == null) {
            clear(state, target, node.name, node.folder, overwrite, null);
            return copyTo(state, node, target);
        }
        for (Node child : state.children(node.id)) {
            copyInto(state, child, same, true);
        }
        return same;
    }

    static Node copyTo(State state, Node node, Node target) {
        List<Node> children = state.children(node.id);
        Node copy = state.newNode(target.diskId, target.id, node.folder, node.name);
        copy.data = node.data;
        copy.sorted = node.sorted;
        copy.password = node.password;
        for (Node child : children) {
            copyTo(state, child, copy);
        }
        return copy;
    }

    static boolean remove(State state, Node node) {
        for (Node n : state.subtree(node)) {
            state.nodes.remove(n.id);
        }
        return true;
    }

    /** The file with its password given in PASSWORD when it is encrypted (51211 when wrong); unchecked when the call sends none and need is false. */
    static Node unlocked(Call call, Disk disk, boolean need) throws Fail {
        Node node = node(call.state, disk, number(call.body, "FILE_ID", -1), false);
        if (node.password != null && (need || call.body.has("PASSWORD")) && !node.password.equals(string(call.body, "PASSWORD"))) {
            throw new Fail(51211, "wrong password");
        }
        return node;
    }

    // resource

    static JsonObject list(Call call, Disk disk) throws Fail {
        Node folder = folder(call.state, disk, number(call.body, "FOLDER_ID", 0));
        JsonObject reply = page(call.state, call.state.children(folder.id), call.body, "FOLDER_LIST", "FILE_LIST");
        reply.addProperty("FOLDER_NAME", folder.name);
        return reply;
    }

    /** Files of the disk of FILE_SEARCH_TYPE (-1 all, 1 image, 2 audio, 3 video, 4 documents, 5 other). */
    static JsonObject allFiles(Call call, Disk disk) {
        long type = number(call.body, "FILE_SEARCH_TYPE", -1);
        List<Node> files = new ArrayList<>();
        for (Node node : call.state.nodes.values()) {
            int t = State.fileType(node.name);
            boolean ofType = type < 1 || (type == 4 ? t >= 10 && t <= 15 : type == 5 ? t == 5 || t == 100 : t == type);
            if (node.diskId == disk.id && !node.folder && ofType && call.state.live(node)) {
                files.add(node);
            }
        }
        return page(call.state, files, call.body, "FOLDER_LIST", "FILE_LIST");
    }

    static JsonObject byId(Call call, Disk disk, boolean folder) throws Fail {
        return call.state.entry(folder ? folder(call.state, disk, number(call.body, "FOLDER_ID", 0))
                : node(call.state, disk, number(call.body, "FILE_ID", -1), false));
    }

    static JsonObject byName(Call call, Disk disk) throws Fail {
        JsonArray out = new JsonArray();
        for (JsonElement element : call.body.getAsJsonArray("FILE_LIST")) {
            JsonObject item = element.getAsJsonObject();
            Node parent = folder(call.state, disk, number(item, "PARENT_FOLDER_ID", 0));
            Node file = call.state.child(parent.id, string(item, "FILE_NAME"), false);
            JsonObject result = file != null ? call.state.entry(file) : item.deepCopy();
            result.addProperty("RET_CODE", file != null ? 0 : 51205);
            out.add(result);
        }
        JsonObject reply = new JsonObject();
        reply.add("FILE_LIST", out);
        return reply;
    }

    /** A new folder; a taken name is 51300 with the folder's entry, or numbered when NUMBERING_YN is Y. */
    static JsonObject createFolder(Call call, Disk disk) throws Fail {
        State state = call.state;
        Node parent = folder(state, disk, number(call.body, "PARENT_FOLDER_ID", 0));
        String name = string(call.body, "FOLDER_NAME");
        Node existing = state.child(parent.id, name, true);
        if (existing != null && !"Y".equals(string(call.body, "NUMBERING_YN"))) {
            throw new Fail(51300, name + " exists", state.entry(existing));
        }
        return state.entry(state.newNode(disk.id, parent.id, true, state.freeName(parent.id, name, true)));
    }

    /** Renames each item; a taken name fails the call with its code and message in HEADER (where the app reads RET_MSG, as for CreateFolder), the lists in BODY. */
    static JsonObject rename(Call call, Disk disk) throws Fail {
        return rename(call, items(call.state, disk));
    }

    /** Rename of the items the finder names (a shared folder's too). */
    static JsonObject rename(Call call, Finder items) throws Fail {
        State state = call.state;
        Fail[] taken = new Fail[1];
        JsonObject reply = batch(call.body, items, (node, item) -> {
            String name = string(item, node.folder ? "FOLDER_NAME" : "FILE_NAME");
            try {
                clear(state, state.nodes.get(node.parentId), name, node.folder, false, node);
            } catch (Fail fail) {
                throw taken[0] = fail;
            }
            node.name = name;
            node.edited = System.currentTimeMillis();
            state.logChange(node, 4);
            return true;
        });
        if (taken[0] != null) {
            throw new Fail(taken[0].code, taken[0].getMessage(), reply);
        }
        return reply;
    }

    /** CheckMove and CheckCopy: the items whose name is taken in the target folder (51300 / 51200), and the flag the caller reads. */
    static JsonObject checkClash(Call call, Disk disk, String flag, String value) throws Fail {
        return checkClash(call, folder(call.state, disk, number(call.body, "TARGET_PARENT_FOLDER_ID", 0)), items(call.state, disk), flag, value);
    }

    /** CheckMove and CheckCopy of the items the finder names (a shared folder's too) into the target folder. */
    static JsonObject checkClash(Call call, Node target, Finder items, String flag, String value) throws Fail {
        State state = call.state;
        JsonObject reply = batch(call.body, items, (node, item) -> {
            clear(state, target, node.name, node.folder, false, node);
            return false;
        });
        reply.addProperty(flag, value);
        for (JsonElement entry : reply.getAsJsonArray("FOLDER_LIST")) {
            entry.getAsJsonObject().addProperty("UNSHARE_YN", "N");
        }
        return reply;
    }

    static JsonObject move(Call call, Disk disk) throws Fail {
        State state = call.state;
        Node target = folder(state, disk, number(call.body, "TARGET_PARENT_FOLDER_ID", 0));
        return batch(call.body, items(state, disk), (node, item) -> {
            state.logChange(moveTo(state, node, target, overwrite(item, call.body)), 5);
            return true;
        });
    }

    static JsonObject copy(Call call, Disk disk) throws Fail {
        return copy(call, folder(call.state, disk, number(call.body, "TARGET_PARENT_FOLDER_ID", 0)), items(call.state, disk));
    }

    /** Copy of the items the finder names (a shared folder's too) into the target folder. */
    static JsonObject copy(Call call, Node target, Finder items) {
        State state = call.state;
        return batch(call.body, items, (node, item) -> {
            state.logChange(copyInto(state, node, target, overwrite(item, call.body)), 1);
            return true;
        });
    }

    /** Sends the items to the trash; with FORCE_YN Y deletes them for good, an item in the trash (named by its FILE_ID / FOLDER_ID) too. */
    static JsonObject delete(Call call, Disk disk) {
        State state = call.state;
        if ("Y".equals(string(call.body, "FORCE_YN"))) {
            return batch(call.body, (item, folder) -> {
                long id = number(item, folder ? "FOLDER_ID" : "FILE_ID", -1);
                Node node = state.nodes.get(id);
                if (node == null || node.diskId != disk.id || node.folder != folder) {
                    throw new Fail(51205, "no such item " + id);
                }
                return node;
            }, (node, item) -> {
                state.logChange(node, 2);
                return remove(state, node);
            });
        }
        return batch(call.body, items(state, disk), (node, item) -> {
            trash(state, node);
            return true;
        });
    }

    static JsonObject encrypt(Call call, Disk disk, boolean apply) throws Fail {
        Node node = node(call.state, disk, number(call.body, "FILE_ID", -1), false);
        if (apply) {
            node.password = string(call.body, "PASSWORD");
        }
        return new JsonObject();
    }

    /** CheckDecryptFile and CheckPassword check the password; DecryptFile also drops it. */
    static JsonObject decrypt(Call call, Disk disk, boolean apply) throws Fail {
        Node node = unlocked(call, disk, apply);
        if (apply) {
            node.password = null;
        }
        return new JsonObject();
    }

    /** delivery_url: a stream address of the file on this server (storage base + /stream/key), served with ranges and no sign-in. */
    static JsonObject streamingUrl(Call call, Disk disk, String storage) throws Fail {
        Node node = unlocked(call, disk, true);
        String key = UUID.randomUUID().toString();
        call.state.streams.put(key, node.id);
        JsonObject reply = new JsonObject();
        reply.addProperty("result_code", 0);
        reply.addProperty("delivery_url", storage + "/stream/" + key);
        return reply;
    }

    /** Unpacks a stored zip into the target folder (its folders made as needed, taken names numbered): SUCCESS and FAIL counts of files. */
    static JsonObject extract(Call call, Disk disk) throws Fail {
        State state = call.state;
        Node zip = unlocked(call, disk, true);
        Node target = folder(state, disk, number(call.body, "TARGET_PARENT_FOLDER_ID", 0));
        Map<String, Node> folders = new HashMap<>();
        int success = 0;
        int fail = 0;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.data))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                Node parent = target;
                String path = "";
                List<String> parts = new ArrayList<>(Arrays.asList(entry.getName().split("/")));
                parts.removeIf(part -> part.isEmpty() || part.equals(".") || part.equals(".."));
                for (int i = 0; i < parts.size() - (entry.isDirectory() ? 0 : 1); i++) {
                    Node above = parent;
                    String name = parts.get(i);
                    path += "/" + name;
                    parent = folders.computeIfAbsent(path, p -> state.newNode(disk.id, above.id, true, state.freeName(above.id, name, true)));
                }
                if (!entry.isDirectory() && !parts.isEmpty()) {
                    Node file = state.newNode(disk.id, parent.id, false, state.freeName(parent.id, parts.get(parts.size() - 1), false));
                    file.data = in.readAllBytes();
                    state.logChange(file, 1);
                    success++;
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            fail++;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("SUCCESS", success);
        reply.addProperty("FAIL", fail);
        return reply;
    }

    /** Opens or resumes an upload session: 0 new (OFFSET 0), 51221 a partial upload resumes at OFFSET, 51200 the name is taken and OVERWRITE_YN is N, 51101 the file does not fit in the disk's capacity. */
    static JsonObject checkUpload(Call call, Disk disk) throws Fail {
        State state = call.state;
        Node parent = folder(state, disk, number(call.body, "PARENT_FOLDER_ID", 0));
        String name = string(call.body, "FILE_NAME");
        long size = number(call.body, "FILE_SIZE", 0);
        boolean overwrite = "Y".equals(string(call.body, "OVERWRITE_YN"));
        JsonObject reply = new JsonObject();
        reply.addProperty("PARENT_FOLDER_ID", parent.id);
        reply.addProperty("FILE_NAME", name);
        reply.addProperty("FILE_SIZE", size);
        if (state.usage(disk.id) + size > disk.capacity) {
            throw new Fail(51101, "over the disk's capacity");
        }
        Node existing = state.child(parent.id, name, false);
        if (existing != null && !overwrite) {
            reply.addProperty("UPLOAD_URI", "");
            reply.addProperty("FILE_ID", existing.id);
            throw new Fail(51200, name + " exists", reply);
        }
        State.Upload upload = null;
        for (State.Upload u : state.uploads.values()) {
            if (u.diskId == disk.id && u.parentId == parent.id && u.name.equals(name) && u.size == size) {
                upload = u;
            }
        }
        if (upload == null) {
            upload = new State.Upload();
            upload.key = UUID.randomUUID().toString();
            upload.diskId = disk.id;
            upload.parentId = parent.id;
            upload.name = name;
            upload.size = size;
            state.uploads.put(upload.key, upload);
        }
        upload.overwrite = overwrite;
        upload.sorted = State.parseDate(string(call.body, "SORT_DATE"), System.currentTimeMillis());
        reply.addProperty("UPLOAD_URI", "/upload/" + upload.key);
        reply.addProperty("OFFSET", upload.data.length);
        if (upload.data.length > 0) {
            throw new Fail(51221, "upload resumes at " + upload.data.length, reply);
        }
        return reply;
    }

    // storage (folder_fs, secret_fs)

    /** PUT <prefix>/upload/<key> (a part, X-UPLOAD_RANGE), GET <prefix>/file/<id>[/thumbnail] (Range; X-TRASH_ID for a trashed file), GET <prefix>/stream/<key>. */
    static void storage(CloudServer server, String prefix, Scope scope) {
        server.route(prefix, (exchange, rest) -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            JsonObject header = new JsonObject();
            exchange.getRequestHeaders().forEach((name, values) -> {
                if (name.toUpperCase(Locale.ROOT).startsWith("X-")) {
                    header.addProperty(name.substring(2).toUpperCase(Locale.ROOT), values.get(0));
                }
            });
            boolean put = "PUT".equals(exchange.getRequestMethod());
            byte[][] data = new byte[1][];
            JsonObject reply = server.reply(call -> {
                if (put && rest.startsWith("/upload/")) {
                    return upload(call, scope.disk(call), rest.substring("/upload/".length()), body);
                }
                data[0] = download(call, scope, rest);
                return null;
            }, new Call(exchange.getRequestURI().getPath(), header, new JsonObject(), server.state), string(header, "DOMAIN") + "/" + string(header, "API"));
            if (data[0] == null) {
                CloudServer.sendJson(exchange, reply);
            } else {
                sendRange(exchange, data[0]);
            }
        });
    }

    /** Takes one part of an upload; the last part makes (or, with overwrite, replaces) the file. OFFSET is the next byte expected. */
    static JsonObject upload(Call call, Disk disk, String key, byte[] bytes) throws Fail {
        State state = call.state;
        State.Upload upload = state.uploads.get(key);
        if (upload == null || upload.diskId != disk.id) {
            throw new Fail(51205, "no upload " + key);
        }
        String range = string(call.header, "UPLOAD_RANGE");
        int start = range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        if (start <= upload.data.length) {
            upload.data = Arrays.copyOf(upload.data, start + bytes.length);
            System.arraycopy(bytes, 0, upload.data, start, bytes.length);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("PARENT_FOLDER_ID", upload.parentId);
        reply.addProperty("FILE_NAME", upload.name);
        reply.addProperty("FILE_ID", 0);
        reply.addProperty("OFFSET", upload.data.length);
        reply.addProperty("SERVER_TIME", State.date(System.currentTimeMillis()));
        if (upload.data.length >= upload.size) {
            state.uploads.remove(key);
            Node parent = folder(state, disk, upload.parentId);
            Node file = state.child(parent.id, upload.name, false);
            boolean added = file == null || !upload.overwrite;
            if (added) {
                file = state.newNode(disk.id, parent.id, false, state.freeName(parent.id, upload.name, false));
            }
            file.data = upload.data;
            file.sorted = upload.sorted;
            file.edited = State.parseDate(string(call.header, "MODIFIED_DATE"), System.currentTimeMillis());
            state.logChange(file, added ? 1 : 4);
            reply.addProperty("FILE_NAME", file.name);
            reply.addProperty("FILE_ID", file.id);
        }
        return reply;
    }

    static byte[] download(Call call, Scope scope, String rest) throws Fail {
        State state = call.state;
        String[] parts = rest.split("/");
        if (parts.length == 3 && parts[1].equals("stream") && state.streams.containsKey(parts[2])) {
            Node node = state.nodes.get(state.streams.get(parts[2]));
            if (node == null) {
                throw new Fail(51205, "no such file");
            }
            return node.data;
        }
        Disk disk = scope.disk(call);
        Node node = parts.length >= 3 && parts[1].equals("file") ? state.nodes.get(Long.parseLong(parts[2])) : null;
        long trashId = number(call.header, "TRASH_ID", 0);
        if (node == null || node.folder || node.diskId != disk.id || (trashId != 0 ? node.trashId != trashId : !state.live(node))) {
            throw new Fail(51205, "no such file " + rest);
        }
        if (parts.length == 3 && node.password != null && !node.password.equals(string(call.header, "PASSWORD"))) {
            throw new Fail(51211, "wrong password");
        }
        return node.data;
    }

    /** The bytes, or the part a Range header asks for (206 with Content-Range). */
    static void sendRange(HttpExchange exchange, byte[] data) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int start = 0;
        int end = data.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            start = Integer.parseInt(ends[0].trim());
            if (ends.length > 1 && !ends[1].trim().isEmpty()) {
                end = Math.min(end, Integer.parseInt(ends[1].trim()));
            }
        }
        if (start > end && start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            CloudServer.send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        boolean part = start > 0 || end < data.length - 1;
        if (part) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        CloudServer.send(exchange, part ? 206 : 200, "application/octet-stream", Arrays.copyOfRange(data, start, end + 1));
    }

    // user/GetDisk, GetDetailsOfDisk

    /** The main disk with CAPACITY and USAGE from stored bytes; DETAILS counts and sizes files by kind, the trash apart. */
    static JsonObject disk(Call call, boolean details) throws Fail {
        State.User user = call.user();
        Disk disk = call.state.disks.get(user.diskId);
        JsonObject reply = new JsonObject();
        reply.addProperty("DISK_ID", disk.id);
        reply.addProperty("ROOT_FOLDER_ID", disk.rootId);
        reply.addProperty("NAME", user.loginId);
        reply.addProperty("CAPACITY", disk.capacity);
        reply.addProperty("USAGE", call.state.usage(disk.id));
        if (details) {
            Map<String, long[]> kinds = new LinkedHashMap<>();
            for (String kind : new String[] {"IMAGE", "VIDEO", "AUDIO", "DOC", "ETC", "TRASH"}) {
                kinds.put(kind, new long[2]);
            }
            for (Node node : call.state.nodes.values()) {
                if (node.diskId == disk.id && !node.folder) {
                    int t = State.fileType(node.name);
                    long[] kind = kinds.get(!call.state.live(node) ? "TRASH" : t == 1 ? "IMAGE" : t == 3 ? "VIDEO" : t == 2 ? "AUDIO"
                            : t >= 10 && t <= 15 ? "DOC" : "ETC");
                    kind[0]++;
                    kind[1] += node.size();
                }
            }
            JsonArray list = new JsonArray();
            kinds.forEach((name, kind) -> {
                JsonObject counts = new JsonObject();
                counts.addProperty("COUNT", kind[0]);
                counts.addProperty("SIZE", kind[1]);
                JsonObject entry = new JsonObject();
                entry.add(name, counts);
                list.add(entry);
            });
            reply.addProperty("DETAILS", list.toString());
        }
        return reply;
    }

    // recycler

    static JsonObject trashList(Call call) throws Fail {
        Disk disk = MAIN.disk(call);
        List<Node> trash = new ArrayList<>();
        for (Node node : call.state.nodes.values()) {
            if (node.diskId == disk.id && node.trashId != 0) {
                trash.add(node);
            }
        }
        JsonObject body = call.body.deepCopy();
        body.addProperty("SORT", "D");
        body.addProperty("ORDER", 1);
        JsonObject reply = page(call.state, trash, body, "FOLDER_LIST", "FILE_LIST");
        JsonArray list = reply.remove("FOLDER_LIST").getAsJsonArray();
        list.addAll(reply.remove("FILE_LIST").getAsJsonArray());
        reply.add("TRASH_LIST", list);
        return reply;
    }

    /** A batch over trashed items named by TRASH_ID. */
    static JsonObject trashBatch(Call call, Op op) throws Fail {
        Disk disk = MAIN.disk(call);
        return batch(call.body, (item, folder) -> {
            long trashId = number(item, "TRASH_ID", -1);
            for (Node node : call.state.nodes.values()) {
                if (node.diskId == disk.id && node.trashId == trashId && node.folder == folder) {
                    return node;
                }
            }
            throw new Fail(51205, "no trash item " + trashId);
        }, op);
    }

    /** Where a trashed item goes back to: TARGET_PARENT_FOLDER_ID while it is live, else the root. */
    static Node restoreTarget(State state, Node node, JsonObject item) {
        Node target = state.nodes.get(number(item, "TARGET_PARENT_FOLDER_ID", node.parentId));
        return target != null && target.folder && target.diskId == node.diskId && state.live(target) ? target : state.nodes.get(state.disks.get(node.diskId).rootId);
    }

    /** Puts a trashed item back; a taken name fails (51300 / 51200) unless OVERWRITE_YN is Y (a folder then merges into the live one of its name, as moveTo does). */
    static boolean restore(State state, Node node, JsonObject item) throws Fail {
        Node restored = moveTo(state, node, restoreTarget(state, node, item), "Y".equals(string(item, "OVERWRITE_YN")));
        node.trashId = 0;
        node.deleted = 0;
        state.logChange(restored, 3);
        return true;
    }

    static JsonObject emptyTrash(Call call) throws Fail {
        Disk disk = MAIN.disk(call);
        JsonObject body = new JsonObject();
        body.add("FOLDER_LIST", new JsonArray());
        body.add("FILE_LIST", new JsonArray());
        for (Node node : call.state.nodes.values()) {
            if (node.diskId == disk.id && node.trashId != 0) {
                JsonObject item = new JsonObject();
                item.addProperty("TRASH_ID", node.trashId);
                body.getAsJsonArray(node.folder ? "FOLDER_LIST" : "FILE_LIST").add(item);
            }
        }
        return trashBatch(new Call(call.path, call.header, body, call.state), (node, item) -> remove(call.state, node));
    }

    static JsonObject trashCycle(Call call, boolean set) throws Fail {
        Disk disk = MAIN.disk(call);
        if (set) {
            disk.trashCycle = number(call.body, "AUTO_DELETION_CYCLE", disk.trashCycle);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("AUTO_DELETION_CYCLE", disk.trashCycle);
        return reply;
    }

    // service (favourites)

    static JsonObject favorite(Call call, boolean favorite) throws Fail {
        State state = call.state;
        return batch(call.body, items(state, MAIN.disk(call)), (node, item) -> {
            node.favorite = favorite;
            if (!node.folder) {
                state.logChange(node, 4);
            }
            return true;
        });
    }

    static JsonObject favorites(Call call) throws Fail {
        Disk disk = MAIN.disk(call);
        List<Node> list = new ArrayList<>();
        for (Node node : call.state.nodes.values()) {
            if (node.diskId == disk.id && node.favorite && call.state.live(node)) {
                list.add(node);
            }
        }
        return page(call.state, list, call.body, "FOLDER_LIST", "FILE_LIST");
    }

    // gallery

    static List<JsonObject> log(Call call) throws Fail {
        return call.state.changeLogs.computeIfAbsent(call.user().diskId, id -> new ArrayList<>());
    }

    static JsonObject lastChange(Call call, JsonObject reply) throws Fail {
        reply.addProperty("LAST_CHANGE_LOG_ID", log(call).size());
        return reply;
    }

    /** The live photos and videos of the main disk, newest first, in pages from MARKER_START. */
    static JsonObject galleryList(Call call) throws Fail {
        Disk disk = MAIN.disk(call);
        List<Node> media = new ArrayList<>();
        for (Node node : call.state.nodes.values()) {
            int t = State.fileType(node.name);
            if (node.diskId == disk.id && !node.folder && (t == 1 || t == 3) && call.state.live(node)) {
                media.add(node);
            }
        }
        media.sort(Comparator.comparingLong((Node n) -> -n.sorted).thenComparingLong(n -> -n.id));
        int start = (int) Math.min(media.size(), Math.max(0, number(call.body, "MARKER_START", 0)));
        int end = (int) Math.min(media.size(), start + number(call.body, "MARKER_COUNT", 500));
        JsonArray list = new JsonArray();
        for (Node node : media.subList(start, end)) {
            list.add(call.state.galleryItem(node));
        }
        JsonObject reply = lastChange(call, new JsonObject());
        reply.addProperty("MARKER_START", end < media.size() ? end : 0);
        reply.add("GALLERY_LIST", list);
        return reply;
    }

    /** The changes with FROM_CHANGE_LOG_ID < CHANGE_LOG_ID <= TO_CHANGE_LOG_ID. */
    static JsonObject changeLog(Call call) throws Fail {
        List<JsonObject> log = log(call);
        long from = Math.max(0, number(call.body, "FROM_CHANGE_LOG_ID", 0));
        long to = Math.min(log.size(), number(call.body, "TO_CHANGE_LOG_ID", log.size()));
        JsonArray list = new JsonArray();
        for (long id = from + 1; id <= to; id++) {
            list.add(log.get((int) id - 1));
        }
        JsonObject reply = lastChange(call, new JsonObject());
        reply.add("CHANGE_LOG_LIST", list);
        return reply;
    }

    /**
     * A stored photo's name, size, where the JDK can read the image its width and height, and the
     * place its EXIF GPS tags give (no LATITUDE/LONGITUDE without them).
     */
    static JsonObject imageProperty(Call call) throws Fail {
        Node node = node(call.state, MAIN.disk(call), number(call.body, "FILE_ID", -1), false);
        JsonObject reply = call.state.galleryItem(node);
        reply.addProperty("PARENT_FOLDER_ID", node.parentId);
        reply.addProperty("MODIFY_YMDT", State.date(node.edited));
        double[] place = exifLatLng(node.data);
        if (place != null) {
            reply.addProperty("LATITUDE", place[0]);
            reply.addProperty("LONGITUDE", place[1]);
        }
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(node.data));
            if (image != null) {
                reply.addProperty("WIDTH", image.getWidth());
                reply.addProperty("HEIGHT", image.getHeight());
            }
        } catch (IOException ignored) {
        }
        return reply;
    }

    /** Latitude and longitude of a JPEG's EXIF GPS tags (1-4, in the APP1 block), or null. */
    static double[] exifLatLng(byte[] jpeg) {
        int at = 2;
        while (jpeg.length > 1 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8 && at + 4 <= jpeg.length
                && (jpeg[at] & 0xff) == 0xff) {
            int marker = jpeg[at + 1] & 0xff;
            int length = ((jpeg[at + 2] & 0xff) << 8) | (jpeg[at + 3] & 0xff);
            if (marker == 0xe1 && at + 10 <= jpeg.length && new String(jpeg, at + 4, 4, java.nio.charset.StandardCharsets.US_ASCII).equals("Exif")) {
                java.nio.ByteBuffer tiff = java.nio.ByteBuffer.wrap(jpeg, at + 10, Math.min(length - 8, jpeg.length - at - 10)).slice();
                tiff.order(tiff.get(0) == 'I' ? java.nio.ByteOrder.LITTLE_ENDIAN : java.nio.ByteOrder.BIG_ENDIAN);
                try {
                    int gps = (int) exifTag(tiff, tiff.getInt(4), 0x8825);
                    if (gps <= 0) {
                        return null;
                    }
                    int lat = (int) exifTag(tiff, gps, 2);
                    int lon = (int) exifTag(tiff, gps, 4);
                    if (lat <= 0 || lon <= 0) {
                        return null;
                    }
                    return new double[] {(exifTag(tiff, gps, 1) == 'S' ? -1 : 1) * degrees(tiff, lat),
                            (exifTag(tiff, gps, 3) == 'W' ? -1 : 1) * degrees(tiff, lon)};
                } catch (IndexOutOfBoundsException e) {
                    return null;
                }
            }
            if (marker == 0xda) {
                return null;
            }
            at += 2 + length;
        }
        return null;
    }

    /** The value field of an IFD entry (an offset for long values, the first byte for short text), or -1. */
    private static long exifTag(java.nio.ByteBuffer tiff, int ifd, int tag) {
        int count = tiff.getShort(ifd) & 0xffff;
        for (int i = 0; i < count; i++) {
            int entry = ifd + 2 + i * 12;
            if ((tiff.getShort(entry) & 0xffff) == tag) {
                return (tiff.getShort(entry + 2) & 0xffff) == 2 ? tiff.get(entry + 8) : tiff.getInt(entry + 8) & 0xffffffffL;
            }
        }
        return -1;
    }

    /** Three RATIONALs (degrees, minutes, seconds) at that offset, as degrees. */
    private static double degrees(java.nio.ByteBuffer tiff, int at) {
        double value = 0;
        for (int i = 0; i < 3; i++) {
            double part = (tiff.getInt(at + i * 8) & 0xffffffffL) / (double) (tiff.getInt(at + i * 8 + 4) & 0xffffffffL);
            value += part / Math.pow(60, i);
        }
        return value;
    }

    /** Image recognition is not rebuilt: each stored file of FILE_LIST is reported excluded (RET_CODE 0). */
    static JsonObject excludeClassification(Call call) throws Fail {
        return batch(call.body, items(call.state, MAIN.disk(call)), (node, item) -> true);
    }

    /** Device pet names are not rebuilt: each MODEL is its own name. */
    static JsonObject petNames(Call call) throws Fail {
        call.user();
        JsonArray list = new JsonArray();
        for (JsonElement element : call.body.getAsJsonArray("MODEL_LIST")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty("PET_NAME", string(item, "MODEL"));
            item.addProperty("RET_CODE", 0);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("MODEL_LIST", list);
        return reply;
    }
}
