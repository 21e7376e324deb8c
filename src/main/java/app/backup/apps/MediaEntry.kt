/*
 * Pairs a media type with a mutable position index and a selection flag.
 */
package app.backup.apps

import app.content.model.MediaType

class MediaEntry(@JvmField val mediaType: MediaType, @JvmField var index: Int, totalSize: Long, @JvmField var selected: Boolean) {
    fun getMediaType(): MediaType = mediaType
}
