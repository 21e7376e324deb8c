/*
 * Plain enum of four creation kinds, with no codes attached.
 */
package app.story.model

enum class CreationKind {
    ANIMATED_CLIP,
    COLLAGE,
    MOVIE,
    ALBUM
}
