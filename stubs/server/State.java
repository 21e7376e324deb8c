/*
 * The replacement servers' state (part of the stand-in in stubs/server, README): users and their
 * devices, disks (the main one and the hidden one), and each disk's tree of folders and files with
 * their stored bytes. Kept in memory; a server started anew starts empty.
 */
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** Its methods hold the state's lock, as the servers' handlers do (synchronized (state)), so a test reads it whole while the app's calls change it. */
public final class State {

    /** One disk's capacity: 30 GB, unless the setting server.diskCapacity (bytes) gives new users' disks another. */
    public static final long CAPACITY = 30L * 1024 * 1024 * 1024;

    public static final class User {
        public long id;
        public String loginId;
        public String authKey;
        public String token;
        public long diskId;
        public long hiddenDiskId;
        public String nickname;
        /** Devices by VD_ID: the device number. */
        public final Map<String, Long> devices = new LinkedHashMap<>();
        /** Simple settings by TYPE: "Y" or "N". */
        public final Map<String, String> settings = new LinkedHashMap<>();
        public long settingsTime = System.currentTimeMillis();
        /** The terms version the user agreed to (the reagree page); null before any agreement. */
        public String termsVersion;
        /** Set by RestoreDormantUser: a login named dormant (server.dormantLogins) signs in again. */
        public boolean dormancyReleased;
    }

    public static final class Disk {
        public long id;
        public long userId;
        public long rootId;
        public boolean hidden;
        public String password;
        public String secretToken;
        public long tokenExpire;
        /** Wrong hidden-folder passwords in a row. */
        public int failures;
        /** The trash's auto-delete cycle in days (recycler/SetRecyclerProperty). */
        public long trashCycle = 30;
        public long capacity = CAPACITY;
    }

    /** A folder or a file of a disk's tree. */
    public static final class Node {
        public long id;
        public long diskId;
        public long parentId;
        public boolean folder;
        public String name;
        public byte[] data = new byte[0];
        public long created = System.currentTimeMillis();
        public long edited = created;
        public long sorted = created;
        public boolean favorite;
        /** Set while the item is in the trash: its trash id and when it went there. */
        public long trashId;
        public long deleted;
        /** The password of an encrypted file (resource/EncryptFile), else null. */
        public String password;

        public long size() {
            return data.length;
        }
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Disk> disks = new LinkedHashMap<>();
    public final Map<Long, Node> nodes = new LinkedHashMap<>();
    /** Upload sessions by their key (the UPLOAD_URI that CheckUpload gives). */
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** Stream addresses (GetStreamingUrl) by their key: the file's id. */
    public final Map<String, Long> streams = new LinkedHashMap<>();
    /** Each main disk's gallery change log: entry i has CHANGE_LOG_ID i + 1. */
    public final Map<Long, List<JsonObject>> changeLogs = new LinkedHashMap<>();

    /** A file being uploaded in parts: where it goes and the bytes received so far. */
    public static final class Upload {
        public String key;
        public long diskId;
        public long parentId;
        public long fileId;
        public String name;
        public long size;
        public boolean overwrite;
        public long sorted;
        public byte[] data = new byte[0];
    }
    private final AtomicLong ids = new AtomicLong(1000);

    public long newId() {
        return ids.incrementAndGet();
    }

    public synchronized User userByLogin(String loginId) {
        for (User user : users.values()) {
            if (loginId.equals(user.loginId)) {
                return user;
            }
        }
        return null;
    }

    /** A new disk of the user with its root folder. */
    public synchronized Disk newDisk(User user, boolean hidden) {
        Disk disk = new Disk();
        disk.id = newId();
        disk.userId = user.id;
        disk.hidden = hidden;
        disk.capacity = Long.getLong("server.diskCapacity", CAPACITY);
        disks.put(disk.id, disk);
        disk.rootId = newNode(disk.id, 0, true, "").id;
        return disk;
    }

    public synchronized Node newNode(long diskId, long parentId, boolean folder, String name) {
        Node node = new Node();
        node.id = newId();
        node.diskId = diskId;
        node.parentId = parentId;
        node.folder = folder;
        node.name = name;
        nodes.put(node.id, node);
        return node;
    }

    /** The items of a folder that are not in the trash. */
    public synchronized List<Node> children(long folderId) {
        List<Node> list = new ArrayList<>();
        for (Node node : nodes.values()) {
            if (node.parentId == folderId && node.trashId == 0 && node.id != folderId) {
                list.add(node);
            }
        }
        return list;
    }

    /** True while neither the item nor a folder above it is in the trash. */
    public synchronized boolean live(Node node) {
        for (Node n = node; n != null; n = n.parentId == 0 ? null : nodes.get(n.parentId)) {
            if (n.trashId != 0) {
                return false;
            }
        }
        return node != null;
    }

    /** The live item of this name and kind in a folder, else null. */
    public synchronized Node child(long folderId, String name, boolean folder) {
        for (Node node : children(folderId)) {
            if (node.folder == folder && node.name.equals(name)) {
                return node;
            }
        }
        return null;
    }

    /** The item and everything below it. */
    public synchronized List<Node> subtree(Node node) {
        List<Node> list = new ArrayList<>();
        list.add(node);
        for (int i = 0; i < list.size(); i++) {
            for (Node n : nodes.values()) {
                if (n.parentId == list.get(i).id && n.id != n.parentId) {
                    list.add(n);
                }
            }
        }
        return list;
    }

    /** A name not yet taken in the folder: "a.txt", then "a (1).txt", "a (2).txt" ... */
    public synchronized String freeName(long folderId, String name, boolean folder) {
        int dot = folder || name.lastIndexOf('.') <= 0 ? name.length() : name.lastIndexOf('.');
        String free = name;
        for (int i = 1; child(folderId, free, folder) != null; i++) {
            free = name.substring(0, dot) + " (" + i + ")" + name.substring(dot);
        }
        return free;
    }

    /** Adds a gallery change (ACTION 1 added, 2 deleted, 3 restored, 4 updated, 5 moved) for each live photo or video at or under the item on a main disk (a deletion is logged before it is made). */
    public synchronized void logChange(Node node, int action) {
        Disk disk = disks.get(node.diskId);
        if (disk == null || disk.hidden) {
            return;
        }
        List<JsonObject> log = changeLogs.computeIfAbsent(disk.id, id -> new ArrayList<>());
        for (Node n : subtree(node)) {
            if (!n.folder && (fileType(n.name) == 1 || fileType(n.name) == 3) && live(n)) {
                JsonObject change = galleryItem(n);
                change.addProperty("CHANGE_LOG_ID", log.size() + 1);
                change.addProperty("ACTION", action);
                log.add(change);
            }
        }
    }

    /** The GalleryItem of a photo or video as the gallery parser reads it. */
    public JsonObject galleryItem(Node node) {
        JsonObject json = new JsonObject();
        json.addProperty("FILE_ID", node.id);
        json.addProperty("FILE_NAME", node.name);
        json.addProperty("FILE_TYPE", fileType(node.name));
        json.addProperty("FILE_SIZE", node.size());
        json.addProperty("THUMBNAIL_URI", thumbnailUri(node));
        json.addProperty("DOWNLOAD_URI", "/file/" + node.id);
        json.addProperty("SORT_YMDT", date(node.sorted));
        json.addProperty("FAVORITE_YN", node.favorite ? "Y" : "N");
        json.addProperty("MD5_HASH", hash(node.data));
        long duration = fileType(node.name) == 3 ? duration(node.data) : -1;
        if (duration >= 0) {
            // the app reads DURATION / 1000 as its play time in ms (GetList, as the club list and FileData do)
            json.addProperty("DURATION", duration * 1000);
        }
        return json;
    }

    /** The thumbnail's address: its last segment is the file's own, since the app keys its image cache on it (ImageCacheKeys). */
    public static String thumbnailUri(Node node) {
        return "/file/" + node.id + "/thumbnail/" + node.id;
    }

    /** The hash the app gives a file (Utilities.getFileHash): MD5 of the whole file up to 64 KB, else of 32 KB at its start and 32 KB at its middle; Base64. */
    public static String hash(byte[] data) {
        try {
            java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
            if (data.length <= 64 * 1024) {
                md5.update(data);
            } else {
                md5.update(data, 0, 32 * 1024);
                md5.update(data, data.length / 2, 32 * 1024);
            }
            return java.util.Base64.getEncoder().encodeToString(md5.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A video's play time in ms from its MP4 movie header (moov/mvhd: duration over time scale), or -1 without one. */
    public static long duration(byte[] data) {
        java.nio.ByteBuffer mp4 = java.nio.ByteBuffer.wrap(data);
        int at = 0;
        int end = data.length;
        while (at + 8 <= end) {
            long size = mp4.getInt(at) & 0xffffffffL;
            String type = new String(data, at + 4, 4, java.nio.charset.StandardCharsets.US_ASCII);
            if (size < 8 || at + size > end) {
                return -1;
            }
            if (type.equals("moov")) {
                end = (int) (at + size);
                at += 8;
            } else if (type.equals("mvhd") && size >= 32) {
                boolean v1 = data[at + 8] == 1;
                long scale = mp4.getInt(at + (v1 ? 28 : 20)) & 0xffffffffL;
                long units = v1 ? mp4.getLong(at + 32) : mp4.getInt(at + 24) & 0xffffffffL;
                return scale == 0 ? -1 : units * 1000 / scale;
            } else {
                at += size;
            }
        }
        return -1;
    }

    /** Bytes stored on a disk, trash included. */
    public synchronized long usage(long diskId) {
        long usage = 0;
        for (Node node : nodes.values()) {
            if (node.diskId == diskId) {
                usage += node.size();
            }
        }
        return usage;
    }

    /** The FileEntry of an item as the app's list parsers read it (a folder has no FILE_ID). */
    public JsonObject entry(Node node) {
        JsonObject json = new JsonObject();
        json.addProperty("PARENT_FOLDER_ID", node.parentId);
        if (node.folder) {
            json.addProperty("FOLDER_ID", node.id);
            json.addProperty("FOLDER_NAME", node.name);
            List<Node> children = children(node.id);
            long files = children.stream().filter(n -> !n.folder).count();
            json.addProperty("CHILD_FILE_COUNT", files);
            json.addProperty("CHILD_FOLDER_COUNT", children.size() - files);
            json.addProperty("CHILD_FOLDER_YN", files < children.size() ? "Y" : "N");
        } else {
            json.addProperty("FILE_ID", node.id);
            json.addProperty("FILE_NAME", node.name);
            json.addProperty("FILE_SIZE", node.size());
            // The app's rows take 0 for an upload that did not complete; every file here is stored whole.
            json.addProperty("FILE_STATUS", 1);
            json.addProperty("FILE_TYPE", fileType(node.name));
            json.addProperty("DOWNLOAD_URI", "/file/" + node.id);
            json.addProperty("THUMBNAIL_URI", thumbnailUri(node));
        }
        json.addProperty("CREATED_YMDT", date(node.created));
        json.addProperty("EDIT_YMDT", date(node.edited));
        json.addProperty("SORT_YMDT", date(node.sorted));
        json.addProperty("FAVORITE_YN", node.favorite ? "Y" : "N");
        json.addProperty("ENCRYPT_YN", node.password != null ? "Y" : "N");
        if (node.trashId != 0) {
            json.addProperty("TRASH_ID", node.trashId);
            json.addProperty("DELETED_YMDT", date(node.deleted));
        }
        return json;
    }

    /** The app's MediaCategory code of a file name: 1 image, 2 music, 3 video, 5 archive, 10-15 documents, 100 other. */
    public static int fileType(String name) {
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "heic": case "webp":
                return 1;
            case "mp3": case "m4a": case "wav": case "aac": case "flac": case "ogg":
                return 2;
            case "mp4": case "3gp": case "mkv": case "avi": case "mov": case "webm":
                return 3;
            case "zip":
                return 5;
            case "txt":
                return 10;
            case "doc": case "docx":
                return 11;
            case "ppt": case "pptx":
                return 12;
            case "xls": case "xlsx":
                return 13;
            case "hwp":
                return 14;
            case "pdf":
                return 15;
            default:
                return 100;
        }
    }

    /** The app's date form, yyyy-MM-dd'T'HH:mm:ssZ (DateTimeUtils.parseIso8601). */
    public static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(millis));
    }

    public static long parseDate(String text, long otherwise) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(text).getTime();
        } catch (Exception e) {
            return otherwise;
        }
    }
}
