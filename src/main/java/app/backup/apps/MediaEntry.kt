package app.backup.apps

import app.content.model.MediaType

/**
 * totalSize is only a constructor parameter and is not kept as a property.
 */
class MediaEntry(val mediaType: MediaType, var count: Int, totalSize: Long, var isSelected: Boolean)
