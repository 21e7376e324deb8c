package app.search

/**
 * The search result screen as its presenter sees it. SearchResultFragment is the one view.
 */
interface StoryView
