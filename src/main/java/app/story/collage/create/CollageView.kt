/*
 * Declares what the collage screen offers its presenter and tasks. This covers applying collage
 * items with a filter, reading the selected layout, filter and thumbnails, and building content
 * metadata for cloud requests. It also covers progress, dialogs, prompts, results and errors.
 */
package app.story.collage.create

import android.content.DialogInterface
import app.animation.BitmapData
import app.filter2.FilterFactory
import app.tiles.ShapeLayout
import app.ui.zoom.gesture.GestureImageView
import com.skt.prod.cloud.model.story.CollageContentMeta
import com.skt.prod.cloud.model.story.CollageDesc

interface CollageView {
    fun applyCollages(items: List<CollageDesc>, filter: FilterFactory)
    /**
     * Variant of applyCollages with an optional callback per item, which gets the item index and
     * its filtered bitmap or null, and an optional callback when all items are done.
     */
    fun applyCollagesWithCallback(
        items: List<CollageDesc>,
        filter: FilterFactory?,
        onItemFiltered: ((Int, BitmapData?) -> Unit)?,
        onAllDone: (() -> Unit)?
    )
    /**
     * The create and update tasks call this from doInBackground, together with getSelectedItem and
     * getFilter, to fill the request metadata.
     */
    fun buildMetas(items: List<CollageDesc>): List<CollageContentMeta>
    fun dismissDialog()
    fun finish()
    fun getFilter(): FilterFactory?
    fun getFilterAt(index: Int): FilterFactory?
    fun getItem(index: Int): ShapeLayout?
    fun getSelectedItem(): ShapeLayout?
    fun getThumbnail(index: Int): GestureImageView?
    fun hasAllItems(layout: List<ShapeLayout?>): Boolean
    fun hasSelection(): Boolean
    fun hideProgress()
    fun onUpdated()
    fun refresh()
    /**
     * Both tasks set a listener here that cancels the running task when the dialog is cancelled.
     */
    fun setCancelListener(listener: DialogInterface.OnCancelListener?)
    fun setFilter(filter: FilterFactory)
    fun setLayout(layout: ShapeLayout)
    fun setProgress(value: Int)
    fun showCreated()
    fun showError()
    fun showErrorCode(code: Int)
    fun showMessage()
    fun showPrompt()
    fun showRetry()
}
