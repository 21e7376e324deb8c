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
