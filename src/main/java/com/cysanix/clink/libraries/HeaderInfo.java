package com.cysanix.clink.libraries;

/**
 * A header read by HeaderIO: its JSON body and the JSON's byte length.
 */
public class HeaderInfo {

    /**
     * The "SCDH" mark and the 4-byte length that come before the JSON.
     */
    public static final int HEADER_PREFIX_SIZE = 8;

    public int dataSize;
    public HeaderData data;

    /**
     * Whole header size in the file: mark, length and JSON bytes.
     */
    public int getHeaderSize() {
        return HEADER_PREFIX_SIZE + dataSize;
    }
}
