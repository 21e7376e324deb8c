package com.skt.prod.cloud.util;

import app.util.MediaTransferUtil;

/**
 * Hands objects too large for an Intent from one screen to the next inside the process: put
 * returns a key to pass in the Intent, and the receiving screen takes the object with it. It uses
 * the same store as MediaTransferUtil's temporary entries, so either side can be read by the other.
 */
public final class MemoryCache {
    private MemoryCache() {
    }

    public static String put(Object value) {
        return MediaTransferUtil.putTemporary(value);
    }

    /** Like put, but the entry is dropped if nobody takes it within the time given. */
    public static String putWithExpiry(Object value, long timeoutMs) {
        return MediaTransferUtil.putTemporaryWithTimeout(value, timeoutMs);
    }

    /** The object stored under the key, removed from the store; null if none. */
    public static Object get(String key) {
        return MediaTransferUtil.takeTemporary(key);
    }
}
