/*
 * The story REST service: cards, their files, albums, links, copy to the cloud, streaming (part of the replacement servers, a stand-in in stubs/server; README).
 * Paths under /v2.0/story/{userId}/ (and /v1.0/ for copy2cloudberry) as StoryApiService, StoryFileUpload and
 * StoryFileDownload call them (server.md C.4). Cards name files of the user's disk in State; the GIFs the
 * app uploads are kept here. A movie is not rendered: its card is stored from the request and reported ready.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

final class StoryGroup {

    /** A HTTP answer other than 200: its status and message ({"message": ...}, as ApiResponse reads). */
    static final class Http extends Exception {
        final int status;

        Http(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One card: its kind (MOVIE, COLLAGE, ANIMATION, ALBUM), the request's fields and the files it names. */
    static final class Card {
        long id;
        long userId;
        String type;
        long created = System.currentTimeMillis();
        JsonObject request;
        List<Long> files = new ArrayList<>();
    }

    private static final Map<State, StoryGroup> GROUPS = new WeakHashMap<>();

    final CloudServer server;
    final State state;
    final Map<Long, Card> cards = new LinkedHashMap<>();
    /** Uploaded story files by their URI (story/{userId}/object/{id}); empty until the upload. */
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<Long, Long> storyDisks = new HashMap<>();
    /** Album share links (PUT …/share) by the key that cloudapp://share_link/<key> carries; link DownloadToCloud finds them too (LinkShareGroup.link). */
    final Map<String, LinkShareGroup.Link> links = new HashMap<>();

    private StoryGroup(CloudServer server) {
        this.server = server;
        this.state = server.state;
    }

    static synchronized StoryGroup of(State state) {
        return GROUPS.get(state);
    }

    static void register(CloudServer server) {
        StoryGroup group = new StoryGroup(server);
        synchronized (StoryGroup.class) {
            GROUPS.put(server.state, group);
        }
        server.route("/v2.0/story/", (exchange, rest) -> group.handle(exchange, rest, false));
        server.route("/v1.0/story/", (exchange, rest) -> group.handle(exchange, rest, true));
    }

    private void handle(HttpExchange exchange, String rest, boolean v1) throws IOException {
        Object answer;
        synchronized (state) {
            State.User user = signedIn(state, exchange);
            if (user == null) {
                unauthorized(exchange);
                return;
            }
            try {
                String[] p = rest.split("/");
                if (!p[0].equals(String.valueOf(user.id))) {
                    throw new Http(403, "not this user's story");
                }
                answer = answer(exchange, user, p, v1);
            } catch (Http http) {
                answer = http;
            }
        }
        if (answer instanceof Http) {
            JsonObject error = new JsonObject();
            error.addProperty("message", ((Http) answer).getMessage());
            CloudServer.send(exchange, ((Http) answer).status, "application/json;charset=utf-8",
                    error.toString().getBytes(StandardCharsets.UTF_8));
        } else if (answer instanceof byte[]) {
            CloudServer.send(exchange, 200, "application/octet-stream", (byte[]) answer);
        } else {
            CloudServer.sendJson(exchange, (JsonElement) answer);
        }
    }

    private Object answer(HttpExchange exchange, State.User user, String[] p, boolean v1) throws Http, IOException {
        String method = exchange.getRequestMethod();
        String what = p.length > 1 ? p[1] : "";
        String type = p.length > 2 ? p[2].toUpperCase(Locale.ROOT) : "";
        if (v1) {
            if (what.equals("card") && p.length == 5 && p[4].equals("copy2cloudberry") && method.equals("PUT")) {
                return copyToCloud(user, card(user, type, p[3]), body(exchange));
            }
        } else if (what.equals("disk") && p.length == 2 && method.equals("GET")) {
            JsonObject disk = new JsonObject();
            disk.addProperty("DISK_ID", storyDisk(user));
            disk.addProperty("NAME", "story");
            disk.addProperty("CAPACITY", State.CAPACITY);
            disk.addProperty("USAGE", objects.entrySet().stream().filter(e -> e.getKey().startsWith(prefix(user)))
                    .mapToLong(e -> e.getValue().length).sum());
            return disk;
        } else if (what.equals("card") && p.length == 3 && method.equals("GET")) {
            Map<String, String> query = query(exchange);
            List<Card> list = cardsOf(user, type);
            list.sort(Comparator.comparingLong((Card c) -> c.created).reversed());
            return page(list, (int) parse(query.get("marker_start")), (int) parse(query.get("marker_count")));
        } else if (what.equals("card") && p.length == 3 && method.equals("POST")) {
            return create(user, type, body(exchange));
        } else if (what.equals("card") && p.length == 4 && method.equals("GET")) {
            return json(card(user, type, p[3]));
        } else if (what.equals("card") && p.length == 4 && method.equals("DELETE")) {
            Card card = card(user, type, p[3]);
            cards.remove(card.id);
            objects.remove(CloudServer.string(card.request, "OBJECT_URI"));
            objects.remove(CloudServer.string(card.request, "THUMBNAIL_URI"));
            return new JsonObject();
        } else if (what.equals("card") && p.length == 4 && method.equals("PUT")) {
            return update(user, card(user, type, p[3]), body(exchange));
        } else if (what.equals("card") && p.length == 5 && p[4].equals("share") && method.equals("PUT")) {
            return share(user, card(user, type, p[3]), body(exchange));
        } else if (what.equals("search") && p.length == 3 && method.equals("GET")) {
            return search(user, type, query(exchange));
        } else if (what.equals("resource") && p.length == 4 && p[3].equals("check_upload") && method.equals("GET")) {
            // an animation's object is named as a GIF: the app tells an animated image by its name's extension
            String uri = prefix(user) + state.newId() + (type.equals("ANIMATION") ? ".gif" : "");
            objects.put(uri, new byte[0]);
            JsonObject reply = new JsonObject();
            reply.addProperty("UPLOAD_URI", uri);
            return reply;
        } else if (what.equals("object") && p.length == 3) {
            String uri = prefix(user) + p[2];
            if (!objects.containsKey(uri) && method.equals("GET") && uri.endsWith("_big")) {
                // a screen nail (the object's address + "_big", ImageLoader.decodeBySize) is the object itself, as FileGroup's thumbnails are the file
                uri = uri.substring(0, uri.length() - 4);
            }
            if (!objects.containsKey(uri)) {
                throw new Http(404, "no such upload " + uri);
            }
            if (method.equals("POST")) {
                objects.put(uri, exchange.getRequestBody().readAllBytes());
                return new JsonObject();
            }
            return objects.get(uri);
        } else if (what.equals("streaming") && p.length == 4 && method.equals("POST")) {
            card(user, type, p[3]);
            String uri = CloudServer.string(body(exchange), "DOWNLOAD_URI");
            JsonObject reply = new JsonObject();
            reply.addProperty("delivery_url", server.baseUrl() + "/v2.0/" + (uri.startsWith("/") ? uri.substring(1) : uri));
            return reply;
        }
        throw new Http(404, "unknown story call " + method + " " + String.join("/", p));
    }

    /** A new card from {TYPE: {…, TYPE_LIST: [{FILE_ID}]}}; a movie is reported ready with no rendered file. */
    private JsonObject create(State.User user, String type, JsonObject body) throws Http {
        JsonObject request = body.has(type) ? body.getAsJsonObject(type) : null;
        if (request == null) {
            throw new Http(400, "no " + type + " in the request");
        }
        String object = CloudServer.string(request, "OBJECT_URI");
        if (type.equals("ANIMATION") && (objects.get(object) == null || objects.get(object).length == 0)) {
            throw new Http(404, "no uploaded file at " + object);
        }
        Card card = new Card();
        card.id = state.newId();
        card.userId = user.id;
        card.type = type;
        card.request = request;
        card.files = fileIds(user, request.getAsJsonArray(type + "_LIST"));
        if (type.equals("MOVIE") && !card.files.isEmpty()) {
            // no movie is rendered: its cover is its first photo, kept as the card's own file
            String cover = prefix(user) + state.newId();
            objects.put(cover, state.nodes.get(card.files.get(0)).data.clone());
            request.addProperty("THUMBNAIL_URI", cover);
        }
        cards.put(card.id, card);
        return json(card);
    }

    /** A collage is replaced by the request; an album takes ADD_ALBUM_LIST, DEL_ALBUM_LIST and MEMO. */
    private JsonObject update(State.User user, Card card, JsonObject body) throws Http {
        JsonObject request = body.has(card.type) ? body.getAsJsonObject(card.type) : null;
        if (request == null || !(card.type.equals("COLLAGE") || card.type.equals("ALBUM"))) {
            throw new Http(400, "no " + card.type + " update in the request");
        }
        if (card.type.equals("COLLAGE")) {
            card.files = fileIds(user, request.getAsJsonArray("COLLAGE_LIST"));
            card.request = request;
        } else {
            for (long id : fileIds(user, request.getAsJsonArray("ADD_ALBUM_LIST"))) {
                if (!card.files.contains(id)) {
                    card.files.add(id);
                }
            }
            card.files.removeAll(ids(request.getAsJsonArray("DEL_ALBUM_LIST")));
            if (request.has("MEMO")) {
                card.request.add("MEMO", request.get("MEMO"));
            }
        }
        return json(card);
    }

    private JsonObject share(State.User user, Card card, JsonObject body) throws Http {
        if (!card.type.equals("ALBUM") || files(card).isEmpty()) {
            throw new Http(404, "no album files to share");
        }
        LinkShareGroup.Link link = new LinkShareGroup.Link();
        link.id = state.newId();
        link.userId = user.id;
        link.items.addAll(card.files);
        link.key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        link.title = CloudServer.string(body, "TITLE");
        link.fileName = CloudServer.string(body, "FILE_NAME");
        link.maxCount = CloudServer.number(body, "MAX_DOWNLOAD_CNT", 0);
        link.created = System.currentTimeMillis();
        link.expires = link.created + CloudServer.number(body, "DURATION", 0) * 24 * 3600 * 1000L;
        links.put(link.key, link);
        JsonObject reply = new JsonObject();
        reply.addProperty("LINK", "cloudapp://share_link/" + link.key);
        for (String key : new String[] {"TITLE", "FILE_NAME", "MAX_DOWNLOAD_CNT", "DURATION"}) {
            reply.addProperty(key + "_MODIFIED_YN", "N");
        }
        return reply;
    }

    /** The card's own file (the uploaded GIF) copied into a folder of the user's disk. */
    private JsonObject copyToCloud(State.User user, Card card, JsonObject body) throws Http {
        byte[] data = objects.get(CloudServer.string(card.request, "OBJECT_URI"));
        if (data == null || data.length == 0) {
            throw new Http(404, "the card has no file of its own");
        }
        State.Disk disk = state.disks.get(CloudServer.number(body, "DISK_ID", -1));
        State.Node folder = state.nodes.get(CloudServer.number(body, "TARGET_PARENT_FOLDER_ID", -1));
        if (disk == null || disk.userId != user.id || folder == null || !folder.folder || folder.diskId != disk.id || !state.live(folder)) {
            throw new Http(404, "no such folder");
        }
        String name = card.type.substring(0, 1) + card.type.substring(1).toLowerCase(Locale.ROOT) + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(card.created)) + ".gif";
        State.Node node = state.newNode(disk.id, folder.id, false, state.freeName(folder.id, name, false));
        node.data = data.clone();
        state.logChange(node, 1);
        JsonObject reply = new JsonObject();
        reply.addProperty("DISK_ID", disk.id);
        reply.addProperty("PARENT_FOLDER_ID", folder.id);
        reply.addProperty("FILE_ID", node.id);
        return reply;
    }

    /** Cards of a kind between two times (yyyyMMddHHmmss), by shooting time (S) or creation time (C), newest first. */
    private JsonObject search(State.User user, String type, Map<String, String> query) {
        boolean created = "C".equals(query.get("sort_type"));
        long from = time(query.get("from"), Long.MIN_VALUE);
        long to = time(query.get("to"), Long.MAX_VALUE);
        List<Card> list = cardsOf(user, type).stream().filter(c -> {
            // to the second, as the times are written (the list's MAX_SORT_YMDT is a bound)
            long t = (created ? c.created : shot(c)) / 1000 * 1000;
            return t >= from && t <= to;
        }).sorted(Comparator.comparingLong((Card c) -> created ? c.created : shot(c)).reversed()).collect(Collectors.toList());
        return page(list, (int) parse(query.get("marker_start")), (int) parse(query.get("marker_count")));
    }

    /** CardListResponse: MARKER_START is the next offset, 0 once the list has ended; the sort times span the cards' shooting and creation times (the feed's filter searches between them). */
    private JsonObject page(List<Card> list, int start, int count) {
        start = Math.max(0, Math.min(start, list.size()));
        int end = count > 0 ? Math.min(list.size(), start + count) : list.size();
        JsonArray page = new JsonArray();
        for (int i = start; i < end; i++) {
            page.add(json(list.get(i)));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("TOTAL_ROW_COUNT", list.size());
        reply.addProperty("MARKER_START", end < list.size() ? end : 0);
        reply.add("CARD_LIST", page);
        if (!list.isEmpty()) {
            LongSummaryStatistics times = list.stream().flatMapToLong(c -> LongStream.of(c.created, shot(c))).summaryStatistics();
            reply.addProperty("MIN_SORT_YMDT", State.date(times.getMin()));
            reply.addProperty("MAX_SORT_YMDT", State.date(times.getMax()));
        }
        return reply;
    }

    List<Card> cardsOf(State.User user, String type) {
        return cards.values().stream().filter(c -> c.userId == user.id && (type.equals("CARDS") || c.type.equals(type)))
                .collect(Collectors.toList());
    }

    private Card card(State.User user, String type, String id) throws Http {
        Card card = cards.get(parse(id));
        if (card == null || card.userId != user.id || !card.type.equals(type)) {
            throw new Http(404, "no " + type + " card " + id);
        }
        return card;
    }

    /** The card as the app reads it: {TYPE: {base fields, the kind's fields}} (PropertyDeserializer). */
    JsonObject json(Card card) {
        List<State.Node> files = files(card);
        JsonObject value = new JsonObject();
        value.addProperty("CARD_ID", card.id);
        value.addProperty("CARD_TYPE", card.type);
        value.addProperty("FEED_ID", card.id);
        String creation = CloudServer.string(card.request, "CREATION_TYPE");
        value.addProperty("CREATION_TYPE", creation.isEmpty() ? "MANUAL" : creation);
        if (!files.isEmpty()) {
            value.addProperty("START_YMDT", State.date(files.stream().mapToLong(n -> n.sorted).min().getAsLong()));
            value.addProperty("END_YMDT", State.date(files.stream().mapToLong(n -> n.sorted).max().getAsLong()));
        }
        value.addProperty("CREATED_YMDT", State.date(card.created));
        JsonArray descs = new JsonArray();
        for (State.Node node : files) {
            JsonObject desc = state.entry(node);
            desc.add("OBJECT_URI", desc.get("DOWNLOAD_URI"));
            if (card.type.equals("ALBUM")) {
                // an album's items are typed in the codes the app makes albums with (CollectionUtil.toSerializableList): photo 0, video 1, other 6
                int type = State.fileType(node.name);
                desc.addProperty("FILE_TYPE", type == 1 ? 0 : type == 3 ? 1 : 6);
            }
            descs.add(desc);
        }
        switch (card.type) {
            case "ANIMATION":
                value.add("OBJECT_URI", card.request.get("OBJECT_URI"));
                value.add("THUMBNAIL_URI", card.request.get("OBJECT_URI"));
                value.add("ANIMATION_LIST", descs);
                break;
            case "MOVIE":
                value.addProperty("STATUS", "COMPLETE");
                value.add("THUMBNAIL_URI", card.request.get("THUMBNAIL_URI"));
                value.add("DISK_ID", card.request.get("DISK_ID"));
                value.add("MOVIE_LIST", descs);
                break;
            case "COLLAGE":
                value.add("FRAME_TYPE", card.request.get("FRAME_TYPE"));
                value.add("FILTER_TYPE", card.request.get("FILTER_TYPE"));
                JsonArray metas = card.request.getAsJsonArray("COLLAGE_FILE_META");
                for (JsonElement element : descs) {
                    JsonObject desc = element.getAsJsonObject();
                    desc.addProperty("WIDTH", -1);
                    desc.addProperty("HEIGHT", -1);
                    desc.addProperty("ORIENTATION", -1);
                    for (JsonElement meta : metas == null ? new JsonArray() : metas) {
                        if (meta.getAsJsonObject().get("FILE_ID").getAsLong() == desc.get("FILE_ID").getAsLong()) {
                            desc.add("PERCENT_X", meta.getAsJsonObject().get("PERCENT_X"));
                            desc.add("PERCENT_Y", meta.getAsJsonObject().get("PERCENT_Y"));
                        }
                    }
                }
                value.add("COLLAGE_LIST", descs);
                break;
            default:
                String memo = CloudServer.string(card.request, "MEMO");
                value.addProperty("TITLE", memo);
                value.addProperty("MEMO", memo);
                value.addProperty("ALBUM_COUNT", descs.size());
                value.addProperty("FRAME_TYPE", Math.min(6, descs.size()) * 10 + 1);
                JsonArray feed = new JsonArray();
                for (int i = 0; i < Math.min(6, descs.size()); i++) {
                    feed.add(descs.get(i));
                }
                value.add("ALBUM_FEED_LIST", feed);
                JsonObject attrs = new JsonObject();
                attrs.add("ALBUM_LIST", descs);
                value.add("ALBUM_ATTRS", attrs);
        }
        JsonObject json = new JsonObject();
        json.add(card.type, value);
        return json;
    }

    /** The card's files that are still on the user's disk (not deleted, not in the trash), in the order the app sent them. */
    private List<State.Node> files(Card card) {
        List<State.Node> list = new ArrayList<>();
        for (long id : card.files) {
            State.Node node = state.nodes.get(id);
            State.User user = state.users.get(card.userId);
            if (node != null && !node.folder && user != null && node.diskId == user.diskId && state.live(node)) {
                list.add(node);
            }
        }
        return list;
    }

    private List<Long> fileIds(State.User user, JsonArray list) throws Http {
        List<Long> ids = ids(list);
        for (long id : ids) {
            State.Node node = state.nodes.get(id);
            if (node == null || node.folder || node.diskId != user.diskId || !state.live(node)) {
                throw new Http(404, "no file " + id);
            }
        }
        return ids;
    }

    private static List<Long> ids(JsonArray list) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement element : list == null ? new JsonArray() : list) {
            ids.add(element.getAsJsonObject().get("FILE_ID").getAsLong());
        }
        return ids;
    }

    private long shot(Card card) {
        List<State.Node> files = files(card);
        return files.isEmpty() ? card.created : files.stream().mapToLong(n -> n.sorted).min().getAsLong();
    }

    private long storyDisk(State.User user) {
        return storyDisks.computeIfAbsent(user.id, id -> state.newId());
    }

    private static String prefix(State.User user) {
        return "story/" + user.id + "/object/";
    }

    // Shared with SearchGroup.

    /** The user that X-USER_ID names when X-ACCESS_TOKEN is that user's token; else null. */
    static State.User signedIn(State state, HttpExchange exchange) {
        State.User user = state.users.get(parse(exchange.getRequestHeaders().getFirst("X-USER_ID")));
        String token = exchange.getRequestHeaders().getFirst("X-ACCESS_TOKEN");
        return user == null || user.token == null || !user.token.equals(token) ? null : user;
    }

    /** HTTP 401 with ERR_CODE 16000: AuthInterceptor resets the session. */
    static void unauthorized(HttpExchange exchange) throws IOException {
        CloudServer.send(exchange, 401, "application/json;charset=utf-8", "{\"ERR_CODE\":16000}".getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static long parse(String text) {
        try {
            return Long.parseLong(text);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static long time(String text, long otherwise) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(text).getTime();
        } catch (Exception e) {
            return otherwise;
        }
    }
}
