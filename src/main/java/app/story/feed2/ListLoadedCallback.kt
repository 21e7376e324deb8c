package app.story.feed2

import com.skt.prod.cloud.model.story.BaseProperty

/**
 * Puts a loaded page into the list: the first page replaces the rows, later ones are appended. A
 * page shorter than requested is the last one.
 */
class ListLoadedCallback(private val presenter: StoryListPresenter) {

    fun onLoaded(offset: Int, requested: Int, items: List<BaseProperty>, totalCount: Long) {
        val fragment = presenter.view as? StoryBaseFragment ?: return
        fragment.hideProgress()
        if (offset == 0) {
            fragment.resetPaging()
            fragment.setItems(items)
        } else {
            fragment.addItems(items)
        }
        presenter.storyCount = totalCount
        if (items.size < requested) {
            fragment.reachedEnd = true
            if (!fragment.isEmpty()) {
                fragment.showFooterEnd()
            }
        }
        presenter.setPendingCount(presenter.storyCount)
        fragment.onTotalCountChanged(presenter.storyCount)
    }
}
