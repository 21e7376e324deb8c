/*
 * Adapts the native library quantization to Quantizer, passing all three constructor arguments
 * through unchanged.
 */
package app.gif;

import com.skt.prod.lib.gifencoder.NativeNeuQuantization;

public class NeuQuantizer extends NativeNeuQuantization implements Quantizer {

    public NeuQuantizer(int quality, int numColors, int colorWeight) {
        super(quality, numColors, colorWeight);
    }
}
