/*
 * Display operations that ListPresenter calls to show loading, keyword items, content or empty
 * states.
 */
package list.view

import app.content.model.KeywordGroup

interface KeywordListView {
    fun showContent()
    fun showLoading()
    fun showEmptyMessage(stringId: Int)
    fun showItems(keywords: List<KeywordGroup>?)
    fun showEmpty()
    fun hideContent()
}
