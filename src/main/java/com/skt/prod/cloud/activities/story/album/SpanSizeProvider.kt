package com.skt.prod.cloud.activities.story.album

/**
 * How many grid columns the album item at a position takes.
 */
interface SpanSizeProvider {
    fun getSpanSize(position: Int): Int
}
