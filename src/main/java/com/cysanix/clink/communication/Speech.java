package com.cysanix.clink.communication;

import security.seed.cipher.config.tables.SeedTables;

/**
 * Default cipher material for CipherUtil when no key or IV is given: getSpeaker gives the
 * 16-byte AES key and getTitle the 16-byte IV, both taken from SeedTables.
 */
public class Speech {

    /**
     * @param copy true for a new array each call, false for the shared one
     */
    public byte[] getSpeaker(boolean copy) {
        return copy ? unpack(SeedTables.keyTables[0], 16) : KEY;
    }

    public byte[] getTitle(boolean copy) {
        return copy ? unpack(SeedTables.ivTables[0], 8) : IV;
    }

    private static final byte[] KEY = unpack(SeedTables.keyTables[0], 16);
    private static final byte[] IV = unpack(SeedTables.ivTables[0], 8);

    private static byte[] unpack(int[] table, int shift) {
        byte[] bytes = new byte[table.length];
        for (int i = 0; i < table.length; i++) {
            bytes[i] = (byte) ((table[i] >> shift) & 0xff);
        }
        return bytes;
    }
}
