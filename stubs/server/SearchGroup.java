/*
 * The search REST service over the stored tree and cards, and the labels stand-in (part of the replacement servers, a stand-in in stubs/server; README).
 * /v2.0/autocomplete and /v2.0/search[/images|files|folders|stories] as SearchApiService calls them (server.md C.5):
 * a name match over the signed-in user's items (State, not in the trash) and story cards, the cursor an offset
 * (NEXT_CURSOR_PARAMS absent at the end). /v2.0/suggest/keywords and /v2.0/categories stand in for image recognition:
 * once the user has agreed to the photo analysis (CREATE_AUTO_STORY_CARD Y, AccountGroup; before it both lists are empty),
 * each of the user's live photos is labelled by the letter words of its name (extension aside), so that a keyword's
 * image search finds its photos again; KEYWORDS one a word, on most photos first (at most count), the thumbnail its
 * newest photo's; CATEGORIES the same keywords grouped by the folders that hold their photos (the root's "Top folder").
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

final class SearchGroup {

    private SearchGroup() {
    }

    static void register(CloudServer server) {
        server.route("/v2.0/autocomplete", (exchange, rest) -> answer(server.state, exchange, "autocomplete"));
        server.route("/v2.0/search", (exchange, rest) -> answer(server.state, exchange, rest));
        server.route("/v2.0/categories", (exchange, rest) -> labels(server.state, exchange, "CATEGORIES"));
        server.route("/v2.0/suggest/keywords", (exchange, rest) -> labels(server.state, exchange, "KEYWORDS"));
    }

    /** {KEYWORDS [{NAME, SEARCH_KEYWORD, NEW, THUMBNAIL {FILE_ID, URI}}]} or {CATEGORIES [{NAME, LABELS}]} from the user's photos' names. */
    private static void labels(State state, HttpExchange exchange, String key) throws IOException {
        JsonObject reply = new JsonObject();
        synchronized (state) {
            State.User user = StoryGroup.signedIn(state, exchange);
            if (user == null) {
                StoryGroup.unauthorized(exchange);
                return;
            }
            // each word's photos, newest first
            Map<String, List<State.Node>> photos = new TreeMap<>();
            boolean agreed = "Y".equals(user.settings.get("CREATE_AUTO_STORY_CARD"));
            for (State.Node node : nodes(state, user, List.of(), n -> agreed && !n.folder && State.fileType(n.name) == 1, "SORTED_DATE_DESC")) {
                String base = node.name.lastIndexOf('.') > 0 ? node.name.substring(0, node.name.lastIndexOf('.')) : node.name;
                for (String word : new LinkedHashSet<>(List.of(base.toLowerCase(Locale.ROOT).split("[^\\p{L}]+")))) {
                    if (!word.isEmpty()) {
                        photos.computeIfAbsent(word, w -> new ArrayList<>()).add(node);
                    }
                }
            }
            List<String> words = new ArrayList<>(photos.keySet());
            words.sort(Comparator.comparingInt(word -> -photos.get(word).size()));
            String count = StoryGroup.query(exchange).getOrDefault("count", "");
            if (key.equals("KEYWORDS") && count.matches("\\d+")) {
                words = words.subList(0, Math.min(words.size(), Integer.parseInt(count)));
            }
            JsonArray list = new JsonArray();
            Map<Long, JsonArray> folders = new LinkedHashMap<>();
            for (String word : words) {
                State.Node newest = photos.get(word).get(0);
                JsonObject thumbnail = new JsonObject();
                thumbnail.addProperty("FILE_ID", newest.id);
                thumbnail.addProperty("URI", State.thumbnailUri(newest));
                JsonObject keyword = new JsonObject();
                keyword.addProperty("NAME", word);
                keyword.addProperty("SEARCH_KEYWORD", word);
                // the stand-in keeps no record of the keywords a user has seen: none is new
                keyword.addProperty("NEW", false);
                keyword.add("THUMBNAIL", thumbnail);
                list.add(keyword);
                photos.get(word).stream().map(n -> n.parentId).distinct()
                        .forEach(folder -> folders.computeIfAbsent(folder, f -> new JsonArray()).add(keyword));
            }
            if (key.equals("CATEGORIES")) {
                list = new JsonArray();
                for (Map.Entry<Long, JsonArray> folder : folders.entrySet()) {
                    JsonObject group = new JsonObject();
                    State.Node parent = state.nodes.get(folder.getKey());
                    group.addProperty("NAME", parent.parentId == 0 ? "Top folder" : parent.name);
                    group.add("LABELS", folder.getValue());
                    list.add(group);
                }
            }
            reply.add(key, list);
        }
        CloudServer.sendJson(exchange, reply);
    }

    private static void answer(State state, HttpExchange exchange, String what) throws IOException {
        JsonObject reply;
        synchronized (state) {
            State.User user = StoryGroup.signedIn(state, exchange);
            if (user == null) {
                StoryGroup.unauthorized(exchange);
                return;
            }
            if (what.equals("autocomplete")) {
                String query = StoryGroup.query(exchange).getOrDefault("query", "").toLowerCase(Locale.ROOT);
                Set<String> names = new LinkedHashSet<>();
                for (State.Node node : nodes(state, user, List.of(query), n -> true, "NAME_ASC")) {
                    names.add(node.name);
                }
                JsonArray list = new JsonArray();
                names.stream().limit(10).forEach(name -> {
                    JsonObject keyword = new JsonObject();
                    keyword.addProperty("KEYWORD", name);
                    list.add(keyword);
                });
                reply = new JsonObject();
                reply.add("AUTO_COMPLETES", list);
            } else {
                JsonObject body = StoryGroup.body(exchange);
                List<String> words = words(body.getAsJsonArray("QUERIES"));
                String sort = CloudServer.string(body, body.has("SORT") ? "SORT" : "SORT_BY");
                long fileType = CloudServer.number(body, "SEARCH_FILE_TYPE", 0);
                int offset = body.has("CURSOR_PARAMS") && body.get("CURSOR_PARAMS").isJsonObject()
                        ? (int) CloudServer.number(body.getAsJsonObject("CURSOR_PARAMS"), "OFFSET", 0) : 0;
                int count = (int) CloudServer.number(body, "COUNT", 0);
                switch (what) {
                    case "":
                        reply = new JsonObject();
                        reply.add("IMAGE_SEARCH_RESULT", section("IMAGES", images(state, user, words, "SORTED_DATE_DESC"), 0, count(body, "IMAGE_SEARCH")));
                        reply.add("STORY_SEARCH_RESULT", section("STORIES", stories(state, user, words), 0, count(body, "STORY_SEARCH")));
                        reply.add("FOLDER_SEARCH_RESULT", section("FOLDERS", entries(state, nodes(state, user, words, n -> n.folder, "NAME_ASC")), 0, count(body, "FOLDER_SEARCH")));
                        reply.add("FILE_SEARCH_RESULT", section("FILES", entries(state, nodes(state, user, words, n -> !n.folder, "NAME_ASC")), 0, count(body, "FILE_SEARCH")));
                        break;
                    case "/images":
                        reply = section("IMAGES", images(state, user, words, sort), offset, count);
                        break;
                    case "/files":
                        reply = section("FILES", entries(state, nodes(state, user, words, n -> !n.folder && isType(n, fileType), sort)), offset, count);
                        break;
                    case "/folders":
                        reply = section("FOLDERS", entries(state, nodes(state, user, words, n -> n.folder, sort)), offset, count);
                        break;
                    case "/stories":
                        reply = section("STORIES", stories(state, user, words), offset, count);
                        break;
                    default:
                        CloudServer.send(exchange, 404, "text/plain", new byte[0]);
                        return;
                }
            }
        }
        CloudServer.sendJson(exchange, reply);
    }

    /** The user's items (main disk, root aside, not in the trash) whose names hold every word, in the asked order. */
    private static List<State.Node> nodes(State state, State.User user, List<String> words, Predicate<State.Node> kind, String sort) {
        List<State.Node> list = new ArrayList<>();
        for (State.Node node : state.nodes.values()) {
            if (node.diskId == user.diskId && node.parentId != 0 && kind.test(node) && matches(node.name, words)
                    && state.live(node)) {
                list.add(node);
            }
        }
        Comparator<State.Node> order = sort.contains("SIZE") ? Comparator.comparingLong(State.Node::size)
                : sort.contains("MODIFIED") ? Comparator.comparingLong(n -> n.edited)
                : sort.contains("DATE") ? Comparator.comparingLong(n -> n.sorted)
                : Comparator.comparing(n -> n.name.toLowerCase(Locale.ROOT));
        list.sort(sort.endsWith("DESC") ? order.reversed() : order);
        return list;
    }

    private static List<JsonObject> images(State state, State.User user, List<String> words, String sort) {
        return entries(state, nodes(state, user, words, n -> !n.folder && State.fileType(n.name) == 1, sort));
    }

    /** Story cards whose title holds every word, newest first. */
    private static List<JsonObject> stories(State state, State.User user, List<String> words) {
        StoryGroup group = StoryGroup.of(state);
        List<JsonObject> list = new ArrayList<>();
        group.cardsOf(user, "CARDS").stream().sorted(Comparator.comparingLong((StoryGroup.Card c) -> c.created).reversed())
                .filter(card -> matches(CloudServer.string(card.request, "MEMO"), words))
                .forEach(card -> list.add(group.json(card)));
        return list;
    }

    /** FileEntry objects; a file has no FOLDER_ID, so the app's parser takes it as a file. */
    private static List<JsonObject> entries(State state, List<State.Node> nodes) {
        List<JsonObject> list = new ArrayList<>();
        nodes.forEach(node -> list.add(state.entry(node)));
        return list;
    }

    /** {KEY: the page from offset, TOTAL_COUNT, NEXT_CURSOR_PARAMS: {OFFSET} while more remain}. */
    private static JsonObject section(String key, List<JsonObject> items, int offset, int count) {
        int start = Math.max(0, Math.min(offset, items.size()));
        int end = count > 0 ? Math.min(items.size(), start + count) : items.size();
        JsonArray page = new JsonArray();
        items.subList(start, end).forEach(page::add);
        JsonObject section = new JsonObject();
        section.add(key, page);
        section.addProperty("TOTAL_COUNT", items.size());
        if (end < items.size()) {
            JsonObject cursor = new JsonObject();
            cursor.addProperty("OFFSET", String.valueOf(end));
            section.add("NEXT_CURSOR_PARAMS", cursor);
        }
        return section;
    }

    private static boolean isType(State.Node node, long type) {
        int code = State.fileType(node.name);
        return type == 0 || (type == 4 ? code >= 10 && code <= 15 : code == type);
    }

    private static boolean matches(String name, List<String> words) {
        String lower = name.toLowerCase(Locale.ROOT);
        return words.stream().allMatch(lower::contains);
    }

    private static List<String> words(JsonArray queries) {
        List<String> words = new ArrayList<>();
        for (JsonElement query : queries == null ? new JsonArray() : queries) {
            String word = CloudServer.string(query.getAsJsonObject(), "SEARCH_KEYWORD");
            words.add((word.isEmpty() ? CloudServer.string(query.getAsJsonObject(), "NAME") : word).toLowerCase(Locale.ROOT));
        }
        return words;
    }

    private static int count(JsonObject body, String key) {
        return body.has(key) ? (int) CloudServer.number(body.getAsJsonObject(key), "COUNT", 0) : 0;
    }
}
