package com.cysanix.clink.libraries.utils;

/**
 * Base64 in the standard alphabet with padding and no line breaks; decoding rejects bad input
 * with Base64DecoderException.
 */
public class Base64 {

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String source) throws Base64DecoderException {
        return decode(source.getBytes());
    }

    public static byte[] decode(byte[] source) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
