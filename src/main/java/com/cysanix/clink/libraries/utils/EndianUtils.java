package com.cysanix.clink.libraries.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes ints in little-endian ("swapped") byte order.
 */
public class EndianUtils {

    public static int readSwappedInteger(InputStream input) throws IOException {
        int b0 = read(input);
        int b1 = read(input);
        int b2 = read(input);
        int b3 = read(input);
        return (b0 & 0xff) | ((b1 & 0xff) << 8) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 24);
    }

    public static void writeSwappedInteger(OutputStream output, int value) throws IOException {
        output.write(value & 0xff);
        output.write((value >> 8) & 0xff);
        output.write((value >> 16) & 0xff);
        output.write((value >> 24) & 0xff);
    }

    private static int read(InputStream input) throws IOException {
        int value = input.read();
        if (value == -1) {
            throw new EOFException("Unexpected EOF reached");
        }
        return value;
    }
}
