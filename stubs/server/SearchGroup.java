/*
 * The search REST service over the stored tree and cards, and the labels stand-in (empty lists) (part of the replacement servers, a stand-in in stubs/server; README).
 * /v2.0/autocomplete and /v2.0/search[/images|files|folders|stories] as SearchApiService calls them (server.md C.5):
 * a name match over the signed-in user's items (State, not in the trash) and story cards, the cursor an offset
 * (NEXT_CURSOR_PARAMS absent at the end). /v2.0/categories and /v2.0/suggest/keywords (image recognition)
 * answer empty lists.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

final class SearchGroup {

    private SearchGroup() {
    }

    static void register(CloudServer server) {
        server.route("/v2.0/autocomplete", (exchange, rest) -> answer(server.state, exchange, "autocomplete"));
        server.route("/v2.0/search", (exchange, rest) -> answer(server.state, exchange, rest));
        server.route("/v2.0/categories", (exchange, rest) -> CloudServer.sendJson(exchange, empty("CATEGORIES")));
        server.route("/v2.0/suggest/keywords", (exchange, rest) -> CloudServer.sendJson(exchange, empty("KEYWORDS")));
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

    private static JsonObject empty(String key) {
        JsonObject json = new JsonObject();
        json.add(key, new JsonArray());
        return json;
    }
}
