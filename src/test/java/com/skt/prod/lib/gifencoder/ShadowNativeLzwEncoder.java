/*
 * Stand-in for the LZW part of the device's native GIF encoder library (libGifEncoder.so, which
 * NativeLzwEncoder loads and which no host but a phone has): Robolectric runs NativeLzwEncoder's
 * native compress here instead (robolectric.properties names this shadow). It gives what
 * GifEncoder writes after a frame's local colour table: the LZW minimum code size (8, for the
 * 256-entry tables the quantizers give), the codes in data sub-blocks of at most 255 bytes, and
 * the block terminator.
 */
package com.skt.prod.lib.gifencoder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLzwEncoder.class)
public class ShadowNativeLzwEncoder {

    private static final int MIN_CODE_SIZE = 8;
    private static final int MAX_CODES = 4096;

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load on this host
    }

    @Implementation
    protected byte[] compress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MIN_CODE_SIZE);
        BlockWriter blocks = new BlockWriter(out);
        int clear = 1 << MIN_CODE_SIZE;
        int end = clear + 1;
        Map<Integer, Integer> table = new HashMap<>();
        int next = end + 1;
        int width = MIN_CODE_SIZE + 1;
        blocks.code(clear, width);
        int prefix = -1;
        for (byte b : data) {
            int c = b & 0xff;
            if (prefix < 0) {
                prefix = c;
                continue;
            }
            Integer known = table.get((prefix << 8) | c);
            if (known != null) {
                prefix = known;
                continue;
            }
            blocks.code(prefix, width);
            if (next < MAX_CODES) {
                table.put((prefix << 8) | c, next++);
                // the decoder widens its codes once the table reaches the next power of two
                if (next > (1 << width) && width < 12) {
                    width++;
                }
            } else {
                blocks.code(clear, width);
                table.clear();
                next = end + 1;
                width = MIN_CODE_SIZE + 1;
            }
            prefix = c;
        }
        if (prefix >= 0) {
            blocks.code(prefix, width);
        }
        blocks.code(end, width);
        blocks.finish();
        return out.toByteArray();
    }

    /** Packs codes least significant bit first into sub-blocks of at most 255 bytes. */
    private static final class BlockWriter {
        private final ByteArrayOutputStream out;
        private final byte[] block = new byte[255];
        private int blockSize;
        private int bits;
        private int bitCount;

        BlockWriter(ByteArrayOutputStream out) {
            this.out = out;
        }

        void code(int code, int width) {
            bits |= code << bitCount;
            bitCount += width;
            while (bitCount >= 8) {
                put(bits & 0xff);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        void finish() {
            if (bitCount > 0) {
                put(bits & 0xff);
            }
            flush();
            out.write(0);
        }

        private void put(int b) {
            block[blockSize++] = (byte) b;
            if (blockSize == block.length) {
                flush();
            }
        }

        private void flush() {
            if (blockSize > 0) {
                out.write(blockSize);
                out.write(block, 0, blockSize);
                blockSize = 0;
            }
        }
    }
}
