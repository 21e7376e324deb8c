package e.a.a.a.b.v.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import app.animation.BitmapData;
import app.thumbnail.IdKey;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A web image (a banner, a notice picture) fetched once from its address, then served from the caches. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDecoderTest {

    @Test
    public void webImageIsDownloadedOnceThenServedFromCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        List<String> accepted = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/banner.png", exchange -> {
            accepted.add(exchange.getRequestHeaders().getFirst("Accept"));
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.createContext("/missing.png", exchange -> exchange.sendResponseHeaders(404, -1));
        server.start();
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        String base = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
        try {
            DownloadDecoder decoder = new DownloadDecoder();
            String url = base + "/banner.png";
            IdKey key = new IdKey(192);
            assertNull(decoder.decode(url, key, null));

            BitmapData fetched = decoder.decodeFully(url, key, null);
            assertNotNull(fetched);
            assertEquals(List.of("image/*"), accepted);
            assertSame(fetched, decoder.decode(url, key, null));   // kept in memory

            // Decoding it again reads the disk copy, not the server; another size is fetched anew.
            assertNotNull(decoder.decodeFully(url, key, null));
            assertEquals(1, accepted.size());
            assertNotNull(decoder.decodeFully(url, new IdKey(96), null));
            assertEquals(2, accepted.size());

            assertNull(decoder.decodeFully(base + "/missing.png", key, null));
            assertNull(decoder.decodeFully(url, null, null));
        } finally {
            server.stop(0);
        }
    }
}
