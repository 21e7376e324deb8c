package app.util

import app.content.model.SyncedMediaItem

/**
 * Pairs a SyncedMediaItem with an index. expiryMillis is -1L unless given.
 */
class TimedEntry(
    val index: Int, val payload: SyncedMediaItem, val expiryMillis: Long = -1L
)
