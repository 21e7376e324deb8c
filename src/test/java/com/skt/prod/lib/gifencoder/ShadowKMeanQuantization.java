/*
 * Stand-in for the k-means colour quantization of the device's native GIF encoder library
 * (libGifEncoder.so), run by Robolectric in place of KMeanQuantization's native process
 * (robolectric.properties names this shadow). It gives the same palette-then-indices result as
 * ShadowNativeNeuQuantization, by the same rule.
 */
package com.skt.prod.lib.gifencoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KMeanQuantization.class)
public class ShadowKMeanQuantization {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load on this host
    }

    @Implementation
    protected byte[] process(int[] data, int colorCount, int sampleFactor, int iterations) {
        return ShadowNativeNeuQuantization.quantize(data);
    }
}
