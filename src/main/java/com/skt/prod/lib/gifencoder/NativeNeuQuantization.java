/*
 * Runs a second native quantizer from the GifEncoder library over an int pixel array and keeps its
 * output in one shared buffer. Call quantize first, then getPalette, then getData. The getters
 * read from the same buffer position in turn, so the first 768 bytes become the palette and the
 * rest the data.
 */
package com.skt.prod.lib.gifencoder;

import java.nio.ByteBuffer;

public class NativeNeuQuantization {

	static {
		System.loadLibrary("GifEncoder");
	}

	/**
	 * Passed unchanged to the native process call on every quantize.
	 */
	public final int colorCount;
	public final int sampleFactor;
	public final int iterations;

	public final native byte[] process(int[] data, int colorCount, int sampleFactor, int iterations);

	public ByteBuffer buffer = null;

	public NativeNeuQuantization(int colorCount, int sampleFactor, int iterations) {
		this.colorCount = colorCount;
		this.sampleFactor = sampleFactor;
		this.iterations = iterations;
	}

	public void quantize(int[] data) {
		byte[] array = process(data, colorCount, sampleFactor, iterations);
		// Replaces any earlier result and restarts reading at offset zero; the getters fail with a
		// NullPointerException if this has not run.
		buffer = ByteBuffer.wrap(array);
	}

	public byte[] getData() {
		// Takes all remaining bytes, so calling it before getPalette leaves nothing for the
		// palette.
		final byte[] data = new byte[buffer.remaining()];
		buffer.get(data);
		return data;
	}

	public byte[] getPalette() {
		// 256 * 3 = 768 bytes, read from the current position.
		final byte[] palette = new byte[256 * 3];
		buffer.get(palette);
		return palette;
	}
}
