/*
 * Finds one entry of type 2608 in the SEFT trailer at the end of a file and returns its data
 * position and length. parse confirms the file ends in the ASCII marker and then hands the open
 * file to parseTrailer, which reads little-endian fields. Any exception or missing entry yields
 * null, and the file is always closed.
 */
package app.util;

import app.util2.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SeftParser {
    /**
     * offset is absolute from the start of the file; length is in bytes.
     */
    public static class SeftInfo {
        public long offset;
        public long length;

        @Override
        public String toString() {
            return super.toString();
        }
    }

    // Walks the entry table in front of the SEFT trailer and returns the location of the entry of type 2608.
    public static SeftInfo parseTrailer(RandomAccessFile file, byte[] buffer) throws IOException {
        // The buffer must hold at least 4 bytes. The content length sits just before the final
        // 4-byte marker, and the trailer spans that length plus 8.
        file.seek(file.length() - 8);
        file.read(buffer, 0, 4);
        int totalContentLength = ByteBuffer.wrap(buffer, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        long trailerLength = totalContentLength + 8;
        file.seek((file.length() - trailerLength) + 8);
        file.read(buffer, 0, 4);
        int entriesCount = ByteBuffer.wrap(buffer, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        // Each entry is 12 bytes: 2 skipped, a 2-byte type, a 4-byte relative offset and a 4-byte
        // length; a non-matching entry skips its last 8 bytes.
        for (int i = 0; i < entriesCount; i++) {
            file.skipBytes(2);
            file.read(buffer, 0, 2);
            if (ByteBuffer.wrap(buffer, 0, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() == (short) 2608) {
                file.read(buffer, 0, 4);
                int relativeOffset = ByteBuffer.wrap(buffer, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                file.read(buffer, 0, 4);
                int entryDataLen = ByteBuffer.wrap(buffer, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                SeftInfo info = new SeftInfo();
                // Example: file length 1000, content length 100, so trailerLength is 108 and the
                // count is read at 900; an entry with offset 300 and length 64 gives offset
                // 1000-300-108+24 = 616 and length 40.
                info.offset = (file.length() - ((long) relativeOffset)) - trailerLength;
                info.offset += 24;
                info.length = (long) (entryDataLen - 24);
                return info;
            } else if (file.skipBytes(8) <= 0) {
                return null;
            }
        }
        return null;
    }

    public static SeftInfo parse(String filePath) {
        RandomAccessFile file = null;
        SeftInfo result = null;
        try {
            file = new RandomAccessFile(new File(filePath), "r");
            byte[] bytes = new byte[4];
            file.seek(file.length() - 4);
            file.read(bytes, 0, 4);
            // Decoded with the platform default charset; a file without the marker is never parsed
            // and returns null.
            if (new String(bytes).equals("SEFT")) {
                result = parseTrailer(file, bytes);
            }
        } catch (Exception e) {
        } finally {
            CommonUtils.closeQuietly(file);
        }
        return result;
    }
}
