package app.util

import app.content.model.MediaItem2

/**
 * Pairs a MediaItem2 with an index. expiryMillis is -1L unless given.
 */
class TimedEntry(
    val index: Int, val payload: MediaItem2, val expiryMillis: Long = -1L
)
