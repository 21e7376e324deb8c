/*
 * Adapts the library k-means quantization to the Quantizer interface, forwarding constructor
 * arguments unchanged.
 */
package app.gif;

import com.skt.prod.lib.gifencoder.KMeanQuantization;

public class KMeanQuantizer extends KMeanQuantization implements Quantizer {
    public KMeanQuantizer(int numColors, int maxIter, int k) {
        super(numColors, maxIter, k);
    }

}
