package app.search

/**
 * The search start screen as its presenter sees it: it shows the recent search keywords.
 */
interface RecentKeywordsView {
    fun showRecentKeywords(recentKeywords: MutableList<String>)
}
