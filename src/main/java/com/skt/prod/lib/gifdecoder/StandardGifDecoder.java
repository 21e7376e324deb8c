package com.skt.prod.lib.gifdecoder;

import android.graphics.Bitmap;

import app.callback2.Listener;
import app.image.loader.cache.BitmapPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * GIF decoder (GIF87a/GIF89a): parses the header and frame table of a GIF held in memory and decodes
 * the frame at framePointer into a bitmap, composing it over the frames before it as their
 * disposal methods say. Its buffers come from and go back to the BitmapPool it is given.
 */
public class StandardGifDecoder implements Listener {
    private static final int MAX_STACK_SIZE = 4096;
    private static final int MIN_FRAME_DELAY = 20;
    private static final int DEFAULT_FRAME_DELAY = 100;

    public GifHeader header;
    public ByteBuffer rawData;
    public int framePointer = -1;
    public Listener.Callback bitmapProvider;
    public byte[] block;
    public int[] scratchPixels;
    public Bitmap previousFrame;
    public boolean savePrevious;
    public byte[] pixelStack;
    public byte[] mainPixels;
    public short[] prefix;
    public byte[] suffix;
    public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private int lastDecoded = -1;

    public StandardGifDecoder(Listener.Callback bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
    }

    /** A decoder for the GIF in this file, or null when the file is no GIF or holds no frame. */
    public static StandardGifDecoder fromFile(File file) {
        if (file == null || !file.isFile() || file.length() < 13 || file.length() > Integer.MAX_VALUE) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            if (off < data.length) {
                data = Arrays.copyOf(data, off);
            }
        } catch (IOException e) {
            return null;
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new BitmapPool());
        return decoder.read(data) == GifHeader.STATUS_OK && decoder.getFrameCount() > 0 ? decoder : null;
    }

    /** Parses data; returns the header status. */
    public int read(byte[] data) {
        rawData = ByteBuffer.wrap(data).asReadOnlyBuffer();
        rawData.order(ByteOrder.LITTLE_ENDIAN);
        header = new GifHeaderParser(rawData).parse();
        framePointer = -1;
        lastDecoded = -1;
        return header.status;
    }

    public int getFrameCount() {
        return header == null ? 0 : header.frameCount;
    }

    public int getWidth() {
        return header == null ? 0 : header.width;
    }

    public int getHeight() {
        return header == null ? 0 : header.height;
    }

    public void advance() {
        if (getFrameCount() > 0) {
            framePointer = (framePointer + 1) % header.frameCount;
        }
    }

    public int getDelay(int n) {
        if (header == null || n < 0 || n >= header.frameCount) {
            return -1;
        }
        return header.frames.get(n).delay;
    }

    /** Decodes the frame at framePointer; null when there is none or its data is unreadable. */
    public synchronized Bitmap getNextFrame() {
        if (header == null || header.frameCount <= 0 || framePointer < 0 || header.status != GifHeader.STATUS_OK) {
            return null;
        }
        GifFrame frame = header.frames.get(framePointer);
        int w = header.width;
        int h = header.height;
        if (scratchPixels == null || scratchPixels.length != w * h) {
            scratchPixels = obtainIntArray(w * h);
        }
        int[] dest = scratchPixels;
        if (framePointer == 0 || lastDecoded < 0 || lastDecoded >= header.frameCount) {
            Arrays.fill(dest, 0);
            previousFrame = null;
        } else {
            GifFrame prev = header.frames.get(lastDecoded);
            if (prev.dispose == GifFrame.DISPOSAL_BACKGROUND) {
                int c = prev.transparency || header.gct == null ? 0 : header.bgColor;
                for (int y = Math.max(prev.iy, 0); y < Math.min(prev.iy + prev.ih, h); y++) {
                    int from = y * w + Math.max(prev.ix, 0);
                    int to = y * w + Math.min(prev.ix + prev.iw, w);
                    if (from < to) {
                        Arrays.fill(dest, from, to, c);
                    }
                }
            } else if (prev.dispose == GifFrame.DISPOSAL_PREVIOUS && previousFrame != null) {
                previousFrame.getPixels(dest, 0, w, 0, 0, w, h);
            }
        }
        savePrevious = frame.dispose == GifFrame.DISPOSAL_PREVIOUS;
        if (savePrevious) {
            if (previousFrame == null || previousFrame.getWidth() != w || previousFrame.getHeight() != h) {
                previousFrame = obtainBitmap(w, h);
            }
            previousFrame.setPixels(dest, 0, w, 0, 0, w, h);
        }
        int[] act = frame.lct != null ? frame.lct : header.gct;
        if (act == null || !decodeBitmapData(frame)) {
            lastDecoded = framePointer;
            return null;
        }
        composeFrame(frame, act, dest, w, h);
        lastDecoded = framePointer;
        Bitmap result = obtainBitmap(w, h);
        result.setPixels(dest, 0, w, 0, 0, w, h);
        return result;
    }

    public void clear() {
        header = null;
        rawData = null;
        block = null;
        scratchPixels = null;
        previousFrame = null;
        pixelStack = null;
        mainPixels = null;
        prefix = null;
        suffix = null;
    }

    private void composeFrame(GifFrame frame, int[] act, int[] dest, int w, int h) {
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < frame.ih; i++) {
            int line = i;
            if (frame.interlace) {
                while (iline >= frame.ih && pass < 4) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += frame.iy;
            if (line < 0 || line >= h) {
                continue;
            }
            int k = line * w;
            int dx = k + frame.ix;
            int dlim = Math.min(dx + frame.iw, k + w);
            int sx = i * frame.iw;
            while (dx < dlim) {
                int index = mainPixels[sx++] & 0xff;
                if (dx >= k && !(frame.transparency && index == frame.transIndex) && index < act.length) {
                    dest[dx] = act[index];
                }
                dx++;
            }
        }
    }

    /** LZW-decodes the frame's colour indices into mainPixels; false when its data is cut short. */
    private boolean decodeBitmapData(GifFrame frame) {
        ByteBuffer data = rawData;
        if (data == null || frame.bufferFrameStart < 0 || frame.bufferFrameStart >= data.limit()) {
            return false;
        }
        data.position(frame.bufferFrameStart);
        int npix = frame.iw * frame.ih;
        if (mainPixels == null || mainPixels.length < npix) {
            mainPixels = obtainByteArray(npix);
        }
        if (prefix == null) {
            prefix = new short[MAX_STACK_SIZE];
        }
        if (suffix == null) {
            suffix = new byte[MAX_STACK_SIZE];
        }
        if (pixelStack == null) {
            pixelStack = obtainByteArray(MAX_STACK_SIZE + 1);
        }
        if (block == null) {
            block = obtainByteArray(255);
        }
        int dataSize = data.get() & 0xff;
        if (dataSize < 1 || dataSize > 11) {
            return false;
        }
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }
        int datum = 0;
        int bits = 0;
        int count = 0;
        int bi = 0;
        int top = 0;
        int pi = 0;
        int first = 0;
        decode:
        while (pi < npix) {
            if (count == 0) {
                count = readBlock(data);
                bi = 0;
                if (count <= 0) {
                    break;
                }
            }
            datum += (block[bi++] & 0xff) << bits;
            bits += 8;
            count--;
            while (bits >= codeSize && pi < npix) {
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                if (code == endOfInformation || code > available) {
                    break decode;
                }
                if (oldCode == -1) {
                    mainPixels[pi++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                while (code >= clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                pixelStack[top++] = (byte) first;
                if (available < MAX_STACK_SIZE) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
                while (top > 0 && pi < npix) {
                    mainPixels[pi++] = pixelStack[--top];
                }
                top = 0;
            }
        }
        // Pixels the data left out take index 0, as decoders commonly do.
        Arrays.fill(mainPixels, pi, npix, (byte) 0);
        return pi > 0;
    }

    private int readBlock(ByteBuffer data) {
        if (!data.hasRemaining()) {
            return 0;
        }
        int size = data.get() & 0xff;
        if (size > 0) {
            size = Math.min(size, data.remaining());
            data.get(block, 0, size);
        }
        return size;
    }

    private Bitmap obtainBitmap(int w, int h) {
        if (bitmapProvider instanceof BitmapPool) {
            return ((BitmapPool) bitmapProvider).getBitmap(w, h, bitmapConfig);
        }
        return Bitmap.createBitmap(w, h, bitmapConfig);
    }

    private byte[] obtainByteArray(int size) {
        if (bitmapProvider instanceof BitmapPool) {
            return ((BitmapPool) bitmapProvider).getByteArray(size);
        }
        return new byte[size];
    }

    private int[] obtainIntArray(int size) {
        if (bitmapProvider instanceof BitmapPool) {
            BitmapPool pool = (BitmapPool) bitmapProvider;
            java.lang.ref.WeakReference<int[]> ref = pool.intArrays.get(size);
            pool.intArrays.remove(size);
            int[] array = ref == null ? null : ref.get();
            if (array != null) {
                return array;
            }
        }
        return new int[size];
    }

    /** Reads the blocks of a GIF up to its trailer, recording each frame without decoding it. */
    static class GifHeaderParser {
        private final ByteBuffer data;
        private final GifHeader header = new GifHeader();
        private final byte[] buffer = new byte[256];
        private GifFrame current;

        GifHeaderParser(ByteBuffer data) {
            this.data = data;
            data.position(0);
        }

        GifHeader parse() {
            try {
                readHeader();
                if (header.status == GifHeader.STATUS_OK) {
                    readContents();
                }
            } catch (RuntimeException e) {
                // cut short: keep the frames read so far
                if (header.frameCount == 0) {
                    header.status = GifHeader.STATUS_FORMAT_ERROR;
                }
            }
            return header;
        }

        private void readHeader() {
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                id.append((char) read());
            }
            if (!id.toString().startsWith("GIF")) {
                header.status = GifHeader.STATUS_FORMAT_ERROR;
                return;
            }
            header.width = readShort();
            header.height = readShort();
            int packed = read();
            header.gctFlag = (packed & 0x80) != 0;
            header.gctSize = 2 << (packed & 7);
            header.bgIndex = read();
            read(); // pixel aspect ratio
            if (header.gctFlag) {
                header.gct = readColorTable(header.gctSize);
                if (header.gct != null && header.bgIndex < header.gct.length) {
                    header.bgColor = header.gct[header.bgIndex];
                }
            }
        }

        private void readContents() {
            boolean done = false;
            while (!done && header.status == GifHeader.STATUS_OK && data.hasRemaining()) {
                int code = read();
                switch (code) {
                    case 0x2C:
                        if (current == null) {
                            current = new GifFrame();
                        }
                        readImage();
                        break;
                    case 0x21:
                        int label = read();
                        if (label == 0xF9) {
                            current = new GifFrame();
                            readGraphicControlExt();
                        } else if (label == 0xFF) {
                            readBlockInto();
                            StringBuilder app = new StringBuilder();
                            for (int i = 0; i < 11; i++) {
                                app.append((char) buffer[i]);
                            }
                            if (app.toString().equals("NETSCAPE2.0")) {
                                readNetscapeExt();
                            } else {
                                skip();
                            }
                        } else {
                            skip();
                        }
                        break;
                    case 0x3B:
                        done = true;
                        break;
                    case 0x00:
                        break;
                    default:
                        header.status = GifHeader.STATUS_FORMAT_ERROR;
                        break;
                }
            }
        }

        private void readGraphicControlExt() {
            read(); // block size
            int packed = read();
            current.dispose = (packed & 0x1c) >> 2;
            if (current.dispose == GifFrame.DISPOSAL_UNSPECIFIED) {
                current.dispose = GifFrame.DISPOSAL_NONE;
            }
            current.transparency = (packed & 1) != 0;
            int delayInHundredths = readShort();
            current.delay = delayInHundredths * 10 < MIN_FRAME_DELAY ? DEFAULT_FRAME_DELAY : delayInHundredths * 10;
            current.transIndex = read();
            read(); // terminator
        }

        private void readImage() {
            current.ix = readShort();
            current.iy = readShort();
            current.iw = readShort();
            current.ih = readShort();
            int packed = read();
            boolean lctFlag = (packed & 0x80) != 0;
            int lctSize = 2 << (packed & 7);
            current.interlace = (packed & 0x40) != 0;
            current.lct = lctFlag ? readColorTable(lctSize) : null;
            if (current.delay == 0) {
                current.delay = DEFAULT_FRAME_DELAY;
            }
            current.bufferFrameStart = data.position();
            read(); // LZW minimum code size
            skip();
            if (current.iw <= 0 || current.ih <= 0) {
                current = null;
                return;
            }
            header.frameCount++;
            header.frames.add(current);
            current = null;
        }

        private void readNetscapeExt() {
            int size;
            do {
                size = readBlockInto();
                if (size >= 3 && buffer[0] == 1) {
                    header.loopCount = (buffer[1] & 0xff) | ((buffer[2] & 0xff) << 8);
                }
            } while (size > 0);
        }

        private int[] readColorTable(int ncolors) {
            int[] tab = new int[256];
            for (int i = 0; i < ncolors; i++) {
                int r = read();
                int g = read();
                int b = read();
                tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
            return tab;
        }

        private void skip() {
            int size;
            do {
                size = read();
                int target = Math.min(data.position() + size, data.limit());
                data.position(target);
            } while (size > 0);
        }

        private int readBlockInto() {
            int size = read();
            int n = Math.min(size, data.remaining());
            data.get(buffer, 0, n);
            return n;
        }

        private int read() {
            return data.get() & 0xff;
        }

        private int readShort() {
            return data.getShort() & 0xffff;
        }
    }
}
