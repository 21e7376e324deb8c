package app.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import app.image.loader.cache.BitmapPool;

import com.skt.prod.lib.gifdecoder.GifHeader;
import com.skt.prod.lib.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames go through the app's GIF encoder as the GIF editor hands them on, and read back as made. */
@RunWith(RobolectricTestRunner.class)
public class GifEncoderTest {

    private static int[] frame(int width, int height, int seed) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // 40 colours in a scattered order: the LZW table widens its codes, fills and starts over
            pixels[i] = 0xff000000 | (int) (((i + seed) * 2654435761L >>> 7) % 40) * 0x050301;
        }
        return pixels;
    }

    @Test
    public void encodedFramesDecodeToTheirPixels() throws Exception {
        int width = 160;
        int height = 120;
        GifEncoder encoder = new GifEncoder(width, height, 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.writeHeader(out);
        int[] first = frame(width, height, 7);
        int[] second = frame(width, height, 13);
        encoder.addFrame(first, width, height, new NeuQuantizer(7, width, height), new LzwEncoder(), 10);
        encoder.addFrame(second, width, height, new NeuQuantizer(7, width, height), new LzwEncoder(), 20);
        encoder.finish();

        StandardGifDecoder decoder = new StandardGifDecoder(new BitmapPool());
        assertEquals(GifHeader.STATUS_OK, decoder.read(out.toByteArray()));
        assertEquals(2, decoder.getFrameCount());
        for (int[] expected : new int[][] {first, second}) {
            decoder.advance();
            Bitmap decoded = decoder.getNextFrame();
            assertNotNull(decoded);
            int[] pixels = new int[width * height];
            decoded.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                assertEquals("pixel " + i, Integer.toHexString(expected[i]), Integer.toHexString(pixels[i]));
            }
        }
    }
}
