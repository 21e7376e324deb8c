/*
 * Callbacks for a movie status card's retry and delete buttons, each given the bound movie.
 */
package app.story.feed.viewholder

import com.skt.prod.cloud.model.story.MovieProperty

interface MovieActionListener {
    /**
     * 재시도
     */
    fun onRetry(movie: MovieProperty)

    /**
     * 아이템 삭제 클릭
     */
    fun onDelete(movie: MovieProperty)
}
