package app.transfer

import android.media.MediaFormat

/**
 * The string under [key], or null when the format has no such key or holds another type there.
 */
fun MediaFormat.getStringSafe(key: String): String? =
    try {
        if (containsKey(key)) getString(key) else null
    } catch (e: ClassCastException) {
        null
    }

/**
 * The integer under [key], or -1 when the format has no such key or holds another type there.
 */
fun MediaFormat.getIntegerSafe(key: String): Int =
    try {
        if (containsKey(key)) getInteger(key) else -1
    } catch (e: ClassCastException) {
        -1
    }
