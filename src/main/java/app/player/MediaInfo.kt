/*
 * Holds a media item's title, optional artist, album and album-art bitmap.
 */
package app.player

import app.animation.BitmapData

public data class MediaInfo(
    val mediaTitle: String,
    val mediaArtist: String?,
    val albumTitle: String?,
    val albumArtImageData: BitmapData?
)
