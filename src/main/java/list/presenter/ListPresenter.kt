/*
 * Receives keyword groups from the label cache and drives an optional KeywordListView. With no
 * view attached, results are only stored. Keeping the latest list lets a later error still show
 * content. refresh reruns the shared manager's load task only while category callbacks are
 * registered.
 */
package list.presenter

import app.content.model.KeywordGroup
import app.label.cache.CloudLabelImageManager
import app.label.cache.LabelCallback
import list.view.KeywordListView

class ListPresenter : LabelCallback<List<KeywordGroup>> {
    var view: KeywordListView? = null
    var items: List<KeywordGroup> = ArrayList()

    override fun onSuccess(data: List<KeywordGroup>) {
        val keywords: List<KeywordGroup> = data
        this.items = keywords
        val listView: KeywordListView? = this.view
        if (listView != null) {
            listView.showLoading()
            // showLoading is called first, then an empty list gives showEmpty and a non-empty one
            // gives showItems.
            if (keywords.isEmpty()) listView.showEmpty() else {
                listView.showItems(keywords)
            }
        }
    }

    override fun onError(code: Int) {
        val listView: KeywordListView? = this.view
        if (listView != null) {
            listView.showLoading()
            // Earlier items stay shown through showContent, and only with none stored does the
            // error code reach showEmptyMessage.
            if (this.items.isEmpty()) listView.showEmptyMessage(code) else {
                listView.showContent()
            }
        }
    }

    fun refresh() {
        val labelImageManager: CloudLabelImageManager =
            CloudLabelImageManager.instance
        if (!labelImageManager.categoryCallbacks.isEmpty()) {
            labelImageManager.post(labelImageManager.loadImagesTask)
        }
    }
}
