package app.cloud.client.core.ui.story.album.data

import app.album.model.AlbumImageSource

/**
 * The map row of the album list: the album's images that carry a location.
 */
class StoryAlbumMap(val images: List<AlbumImageSource>)
