/*
 * Maps a media item to its uniqueId, used when collecting cache ids.
 */
package app.media.cache

import com.skt.prod.cloud.model.MediaData

object MediaIdMapper : Function1<MediaData, Long> {
    override fun invoke(media: MediaData): Long = media.uniqueId
}
