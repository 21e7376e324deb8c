package net.jalvovia.prod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.cloud.network.ConnectionFactory;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A file downloaded through the app's HTTP client from a server on the loopback interface. */
@RunWith(RobolectricTestRunner.class)
public class ProdHttpClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final byte[] BODY = "photo bytes 0123456789".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        String host = loopback.getHostAddress();
        if (host.contains(":")) {
            host = "[" + host + "]";
        }
        base = "http://" + host + ":" + server.getAddress().getPort();
        // length 0 makes the JDK server send the body chunked, with no Content-Length
        server.createContext("/chunked", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        server.createContext("/whole", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void chunkedDownloadFillsTheFile() throws Exception {
        File file = new File(folder.getRoot(), "down/photo.jpg");

        new ProdHttpClient(new ConnectionFactory()).getForBinary(base + "/chunked", file.getPath(), 0, null, null);

        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void resumeAnsweredWithWholeFileKeepsProgressWithinTheFile() throws Exception {
        File file = new File(folder.getRoot(), "photo.jpg");
        Files.write(file.toPath(), new byte[10]);
        List<long[]> reports = new ArrayList<>();

        new ProdHttpClient(new ConnectionFactory()).getForBinary(base + "/whole", file.getPath(), 10, null,
                (progress, processed, sum) -> reports.add(new long[] {progress, processed, sum}));

        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        for (long[] report : reports) {
            assertTrue("progress " + report[0], report[0] <= 100);
        }
        long[] last = reports.get(reports.size() - 1);
        assertEquals(BODY.length, last[1]);
        assertEquals(BODY.length, last[2]);
    }
}
