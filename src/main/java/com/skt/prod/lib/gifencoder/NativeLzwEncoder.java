/*
 * Declares the native compress entry point from the GifEncoder library, loaded once when the class
 * initializes.
 */
package com.skt.prod.lib.gifencoder;

public class NativeLzwEncoder {

	static {
		System.loadLibrary("GifEncoder");
	}

	public final native byte[] compress(byte[] data);
}
