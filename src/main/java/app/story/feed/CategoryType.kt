package app.story.feed

/**
 * Story categories as the story broadcasts carry them: 100 and 101 are movies (made by the server
 * and by the user), 102 a collage, 103 an animated clip, 104 an album.
 */
object CategoryType {
    const val AUTO_MOVIE = 100
    const val MOVIE = 101
    const val COLLAGE = 102
    const val ANIMATED_CLIP = 103
    const val ALBUM = 104

    fun isMovie(category: Int): Boolean = category == AUTO_MOVIE || category == MOVIE
}
