package com.cysanix.clink.libraries.utils;

/**
 * Exception thrown when attempting to decode invalid Base64 input.
 *
 */

public class Base64DecoderException extends Exception {

    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }
}
