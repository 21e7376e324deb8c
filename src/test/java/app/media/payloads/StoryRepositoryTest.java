package app.media.payloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.auth3.RestApiHandler;
import app.auth4.ApiServiceFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.story.AlbumProperty;
import com.skt.prod.cloud.model.story.BaseProperty;
import com.skt.prod.cloud.model.story.MovieProperty;
import com.skt.prod.cloud.network.protocol.story.PropertyDeserializer;
import com.skt.prod.cloud.network.protocol.story.StoryApiService;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.LazyKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The story feed, fetched from the story server (here on the loopback interface) and read into cards. */
@RunWith(RobolectricTestRunner.class)
public class StoryRepositoryTest {

    private HttpServer server;
    private String base;
    private final List<String> requests = new ArrayList<>();
    private int status;
    private String reply;

    @Before
    public void startServer() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        String host = loopback.getHostAddress();
        base = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort() + "/v2.0/";
        server.createContext("/v2.0", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-ACCESS_TOKEN"));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        CloudPreferenceManager prefs = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        prefs.saveLoginInfo(77L, 5L, 3L, 1L, "user@example.com", "auth-key", false);
        prefs.setAccessToken("token-1", null);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The repository with its service built as its own lazy block builds it, but for this server's address. */
    private StoryRepository repository() throws Exception {
        Gson gson = new GsonBuilder().registerTypeAdapter(BaseProperty.class, new PropertyDeserializer()).create();
        StoryApiService service = ApiServiceFactory.Companion.createService(StoryApiService.class, base,
                new RestApiHandler(CloudApplication.getInstance().getPreferencesComponent().stateMachine()),
                null, 30, 30, 30, gson);
        StoryRepository repository = new StoryRepository();
        Field delegate = StoryRepository.class.getDeclaredField("apiService$delegate");
        delegate.setAccessible(true);
        delegate.set(repository, LazyKt.lazyOf(service));
        return repository;
    }

    @Test
    public void feedPageIsFetchedAndReadIntoTypedCards() throws Exception {
        StoryRepository repository = repository();
        status = 200;
        reply = "{\"TOTAL_ROW_COUNT\":2,\"MARKER_START\":0,\"MIN_SORT_YMDT\":\"2020-01-01T00:00:00Z\",\"CARD_LIST\":["
                + "{\"ALBUM\":{\"CARD_ID\":5,\"TITLE\":\"제주\",\"ALBUM_COUNT\":12}},"
                + "{\"MOVIE\":{\"CARD_ID\":6,\"OBJECT_URI\":\"/movie/6\",\"DURATION\":30000}}]}";

        StoryResults.ItemListResult result = repository.fetchFeeds(77L, 20, 10, 100);

        assertEquals("GET /v2.0/story/77/card/cards?marker_start=20&marker_count=10 token-1", requests.get(0));
        assertEquals(0, result.result.code);
        assertTrue(result.isPublic());                    // the last page (MARKER_START 0)
        assertEquals(2L, result.getTimestamp());
        assertEquals("2020-01-01T00:00:00Z", result.getTitle());
        AlbumProperty album = (AlbumProperty) result.getItems().get(0);
        assertEquals(5L, album.getCardId());
        assertEquals("제주", album.getTitle());
        assertEquals(12, album.getAlbumCount());
        MovieProperty movie = (MovieProperty) result.getItems().get(1);
        assertEquals("/movie/6", movie.getObjectUri());
        assertEquals(30000L, movie.getDuration());

        reply = "{\"message\":\"no such user\"}";
        status = 404;
        result = repository.fetchFeeds(77L, 0, 10, 104);
        assertEquals("GET /v2.0/story/77/card/album?marker_start=0&marker_count=10 token-1", requests.get(1));
        assertTrue(result.result.code != 0);
        assertNull(result.getItems());
        assertFalse(result.isPublic());

        result = repository.fetchFeeds(77L, 0, 10, 99);     // no such feed: nothing is sent
        assertEquals(2, result.result.code);
        assertEquals(2, requests.size());
    }
}
