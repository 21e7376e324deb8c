package app.cloud.client.core.ui.story.album.layout

/**
 * Row facts of the album grid that the layout manager asks for while laying out rows.
 */
interface SpanDimensionProvider {
    /** True when the item at position is of the same kind as the one after it. */
    fun isSameTypeAsNext(lastItemIndex: Int, position: Int): Boolean
}
