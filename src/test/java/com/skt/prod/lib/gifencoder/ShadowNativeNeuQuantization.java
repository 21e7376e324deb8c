/*
 * Stand-in for the colour quantization of the device's native GIF encoder library
 * (libGifEncoder.so, which NativeNeuQuantization and KMeanQuantization load and which no host but a
 * phone has): Robolectric runs their native process here instead (robolectric.properties names this
 * shadow and ShadowKMeanQuantization). The result is what their quantize reads back: a 256-entry
 * RGB palette (768 bytes), then one palette index a pixel. A frame of at most 256 colours keeps
 * them exactly; a frame of more is mapped onto a fixed palette of 8 reds, 8 greens and 4 blues.
 */
package com.skt.prod.lib.gifencoder;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeNeuQuantization.class)
public class ShadowNativeNeuQuantization {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load on this host
    }

    @Implementation
    protected byte[] process(int[] data, int colorCount, int sampleFactor, int iterations) {
        return quantize(data);
    }

    static byte[] quantize(int[] pixels) {
        byte[] result = new byte[768 + pixels.length];
        Map<Integer, Integer> colours = new HashMap<>();
        for (int pixel : pixels) {
            int rgb = pixel & 0xffffff;
            if (!colours.containsKey(rgb)) {
                if (colours.size() == 256) {
                    return fixedPalette(pixels, result);
                }
                int index = colours.size();
                colours.put(rgb, index);
                result[index * 3] = (byte) (rgb >> 16);
                result[index * 3 + 1] = (byte) (rgb >> 8);
                result[index * 3 + 2] = (byte) rgb;
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            result[768 + i] = (byte) (int) colours.get(pixels[i] & 0xffffff);
        }
        return result;
    }

    private static byte[] fixedPalette(int[] pixels, byte[] result) {
        for (int index = 0; index < 256; index++) {
            result[index * 3] = (byte) (((index >> 5) << 5) + 16);
            result[index * 3 + 1] = (byte) ((((index >> 2) & 7) << 5) + 16);
            result[index * 3 + 2] = (byte) (((index & 3) << 6) + 32);
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            result[768 + i] = (byte) (((r >> 5) << 5) | ((g >> 5) << 2) | (b >> 6));
        }
        return result;
    }
}
