package app.content.model

/**
 * Media entry holding a type code, a size and a selection flag.
 */
class MediaItem(
        val type: Int,
        val size: Long,
        val selected: Boolean
)
