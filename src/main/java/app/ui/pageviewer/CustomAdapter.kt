/*
 * Shows a MediaCursor's window as SlideView pages in a looping ViewPager. With more than one item,
 * a copy of the last item sits at position 0 and a copy of the first item at the end.
 * instantiateItem creates each page and tracks it weakly by position. It may show an edge or start
 * bitmap at once, then binds the page to its cursor item, either directly or through a callback
 * once the cursor loads it. destroyItem drops the tracking entry and finishes the page's
 * presenter.
 */
package app.ui.pageviewer

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.animation.BitmapData
import app.media.cursor.MediaCursor
import app.slide.media.SlideView as SlideLayout
import e.a.a.a.c.bitmap.BitmapUtils
import com.skt.prod.cloud.model.MediaData
import java.lang.ref.WeakReference

class CustomAdapter(private val mediaCursor: MediaCursor<*>, private val startIndex: Int, private val startSlideImage: BitmapData?) : PagerAdapter() {
    private val pageViews: SparseArray<WeakReference<SlideLayout>> = SparseArray<WeakReference<SlideLayout>>()

    // first last 이미지가 있을 경우 사용
    lateinit var firstPageImageData: Bitmap

    /**
     * Returns true only when firstPageImageData has been assigned and BitmapUtils reports it
     * usable, so the lateinit field is never read unassigned.
     */
    fun hasFirstPage(): Boolean = ::firstPageImageData.isInitialized && BitmapUtils.isUsable(firstPageImageData)

    lateinit var lastPageImageData: Bitmap

    fun hasLastPage(): Boolean = ::lastPageImageData.isInitialized && BitmapUtils.isUsable(lastPageImageData)

    /** The page view at position while it is alive; null for a page not created or already collected. */
    fun getPageView(position: Int): SlideLayout? = pageViews[position]?.get()

    /**
     * With n greater than 1 items the count is n + 2 to hold the two wraparound pages, so 5 items
     * give 7 pages. With 0 or 1 items no pages are added.
     */
    override fun getCount(): Int = if (mediaCursor.currentWindow > 1) {
        mediaCursor.currentWindow + 2
    } else {
        mediaCursor.currentWindow
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val pageView = SlideLayout(context).also { it.tag = position.toString() }
        container.addView(pageView)
        pageViews.put(position, WeakReference(pageView))
        // Position 1 is the first real item and count - 2 is the last, so edge bitmaps go on the
        // real pages, not on the copies.
        if (position == 1 && hasFirstPage()) {
            pageView.showBitmap(firstPageImageData)
        } else if (position == count - 2 && hasLastPage()) {
            pageView.showBitmap(lastPageImageData)
        } else if (position == (startIndex + 1) && startSlideImage != null) {
            val data = startSlideImage.bitmap
            if (BitmapUtils.isUsable(data)) {
                // A nonzero rotation produces a rotated copy of the width-by-height region, and
                // that copy is shown instead of the source bitmap.
                if (startSlideImage.rotation != 0) {
                    val angle = startSlideImage.rotation.toFloat()
                    val mat = Matrix()
                    mat.postRotate(angle)
                    val rotatedImage = Bitmap.createBitmap(
                        data,
                        0,
                        0,
                        startSlideImage.width,
                        startSlideImage.height,
                        mat,
                        true
                    )
                    pageView.showBitmap(rotatedImage)
                } else {
                    pageView.showBitmap(startSlideImage.bitmap)
                }
            }
        }
        // With 5 items, position 0 binds item 4, position 6 binds item 0, and positions 1 to 5
        // bind items 0 to 4.
        if (count > 1) { // 1페이지 짜리에서 fakePage 로딩 방지
            if (position == 0) {
                bindPage(pageView, mediaCursor.currentWindow - 1)
            } else if (position == mediaCursor.currentWindow + 1) {
                bindPage(pageView, 0)
            } else {
                bindPage(pageView, position - 1)
            }
        } else {
            bindPage(pageView, position)
        }
        return pageView
    }

    /**
     * Uses the item if the cursor already holds it; otherwise it requests the item and loads the
     * image when the callback delivers it.
     */
    private fun bindPage(pageView: SlideLayout, position: Int) {
        val data = mediaCursor.getItem(position)
        if (data == null) {
            mediaCursor.requestItem(position, MediaLoadListener(pageView))
        } else {
            pageView.slidePresenter.loadImage(data)
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object` as View

    /**
     * After removal, getPageView returns null for this position.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        pageViews.remove(position)
        (`object` as SlideLayout).slidePresenter.onFinished()
        (container as ViewPager).removeView(`object`)
    }

    /**
     * Holds the page strongly until the cursor calls back; if the data is null, nothing is loaded.
     */
    class MediaLoadListener(private val pageView: SlideLayout) : MediaCursor.ItemCallback {
        override fun onItemReady(data: MediaData?, position: Int) {
            if (data != null) {
                pageView.slidePresenter.loadImage(data)
            }
        }
    }

    companion object {
        private val TAG = CustomAdapter::class.java.simpleName
    }
}
