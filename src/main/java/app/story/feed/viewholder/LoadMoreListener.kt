package app.story.feed.viewholder

/**
 * Called when the load-more footer's retry is clicked.
 */
interface LoadMoreListener {
    /**
     * 에러 Footer 재시도 클릭
     */
    fun onRetry()
}
