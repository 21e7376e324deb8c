package com.skt.prod.lib.gifdecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * What the parser reads from a GIF before any frame is decoded: the logical screen, the global
 * colour table and the list of frames.
 */
public class GifHeader {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    public int[] gct;
    public int status = STATUS_OK;
    public int frameCount;
    public final List<GifFrame> frames = new ArrayList<>();
    public boolean gctFlag;
    public int gctSize;
    public int width;
    public int height;
    public int bgIndex;
    public int bgColor;
    /** 0 loops forever; -1 when the file names no loop count. */
    public int loopCount = -1;
}
