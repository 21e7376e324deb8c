package com.skt.prod.lib.gifdecoder;

/**
 * One image of a GIF as the header parser finds it: its rectangle, its graphic control values and
 * where its LZW data starts in the raw bytes.
 */
public class GifFrame {
    public static final int DISPOSAL_UNSPECIFIED = 0;
    public static final int DISPOSAL_NONE = 1;
    public static final int DISPOSAL_BACKGROUND = 2;
    public static final int DISPOSAL_PREVIOUS = 3;

    public int ix;
    public int iy;
    public int iw;
    public int ih;
    public boolean interlace;
    public boolean transparency;
    public int dispose;
    public int transIndex;
    /** Delay before the next frame, in milliseconds. */
    public int delay;
    /** Offset of the frame's LZW minimum code size byte in the raw data. */
    public int bufferFrameStart;
    /** Local colour table, or null to use the global one. */
    public int[] lct;
}
