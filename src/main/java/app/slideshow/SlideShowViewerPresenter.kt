/*
 * Drives a looping, auto-scrolling slideshow over a media cursor on an AutoScrollViewPager. The
 * adapter has extra pages at both ends, and settling on one jumps back into the real range so the
 * loop looks seamless. Start and stop requests pass through a lazily started HandlerThread and
 * AnimationHandler, which waits for slide loading off the main thread and posts AutoScrollTask or
 * a stop back to the main handler. The view is held weakly through setView or onValue, and
 * onFinished stops scrolling, quits the thread and clears the view.
 */
package app.slideshow

import android.graphics.Bitmap
import android.os.HandlerThread
import android.os.Looper
import androidx.annotation.VisibleForTesting
import androidx.viewpager.widget.ViewPager
import app.animation.BitmapData
import app.content.model.MediaCategory
import app.media.cursor.MediaCursor
import app.slide.media.SlideView as SlideLayout
import app.slide.media.SlidePresenter
import app.ui.pageviewer.FadePageTransformer
import app.ui.pageviewer.CustomAdapter as PageAdapter
import com.skt.prod.cloud.activities.contentsplayer.slideshowviewer.viewpager.AutoScrollViewPager
import com.skt.prod.cloud.application.CloudApplication
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

internal class SlideShowViewerPresenter<V : SlideShowView> constructor(
    val viewPager: AutoScrollViewPager,
    cursor: MediaCursor<*>,
    startIndex: Int,
    bitmapData: BitmapData?
) : SlideShowPresenter<V>, ViewPager.OnPageChangeListener {

    /**
     * Positions 0 and count-1 are the edge pages that the scroll handling jumps away from.
     */
    val adapter: PageAdapter = PageAdapter(cursor, startIndex, bitmapData)
    /**
     * Set while the pager reports a nonzero scroll offset; AutoScrollTask does nothing while it is
     * true.
     */
    var dragging: Boolean = false
    /**
     * Pages recorded by shouldStopAutoScroll while slides fail to load; AutoScrollTask clears it
     * once an image has loaded.
     */
    val visitedPages = ArrayList<Int>()
    private val animationThreadLazy = lazy { LifecycleThreadProvider.createThread() }
    /**
     * The thread is started before its looper is read so the handler binds to a running looper;
     * first access happens in startAutoScroll or stopAutoScroll.
     */
    private val animationHandlerLazy = lazy { animationThreadLazy.value.apply { start() }.let { AnimationHandler(this, it.looper) } }

    /**
     * Every use null-checks get(), so a cleared or collected view simply skips the view calls.
     */
    var viewRef: WeakReference<V> = WeakReference(null)

    /**
     * Looked up from the pager's current item on each read, so it can be null when that page view
     * is not available.
     */
    val currentSlide: SlideLayout?
        get() = getSlideAt(viewPager.currentItem)

    fun getSlideAt(pagePosition: Int): SlideLayout? {
        // Casts the pager's adapter, which init sets to this presenter's adapter.
        return (viewPager.adapter as PageAdapter).getPageView(pagePosition)
    }

    fun isCurrentPageVideo(): Boolean {
        // A missing slide, presenter or media counts as an image.
        return (currentSlide?.slidePresenter?.mediaData?.category ?: MediaCategory.IMAGE) == MediaCategory.VIDEO
    }

    /**
     * Asked when the current image has not loaded; true ends the loop. Under two pages or when the
     * recorded count reaches count-2 or ITERATION_COUNT it also shows the end notice (e.g. count 7
     * stops at the fifth distinct page); revisiting a recorded page returns true silently, and
     * edge pages are never recorded and give false.
     */
    fun shouldStopAutoScroll(): Boolean {
        if (adapter.count < 2) {
            viewRef.get()?.showEndOfList()
            return true
        } else if (viewPager.currentItem == 0 || viewPager.currentItem == adapter.count - 1) {

        } else if (visitedPages.contains(viewPager.currentItem)) {
            return true
        } else {
            visitedPages.add(viewPager.currentItem)
            if (visitedPages.size == adapter.count - 2 || visitedPages.size == ITERATION_COUNT) {
                viewRef.get()?.showEndOfList()
                return true
            }
        }
        return false
    }

    /**
     * Runs on the animation thread: waits up to 2000 ms on the slide's load latch unless it
     * already loaded or failed, so the posted AutoScrollTask sees a settled state.
     */
    fun awaitSlideLoadAndPost() {
        currentSlide?.slidePresenter?.let {
            if (it.state != SlidePresenter.LoadState.FAILED && it.state != SlidePresenter.LoadState.LOADED) {
                it.loadLatch.await(2000, TimeUnit.MILLISECONDS)
            }
        }
        CloudApplication.getInstance().mainHandler.post(AutoScrollTask(this))
    }

    /**
     * Handles STOP on the main thread: unless the view is gone or destroyed, it pauses a playing
     * video on the current page and stops the pager's auto scroll.
     */
    fun scheduleAutoScroll() {
        CloudApplication.getInstance().mainHandler.post {
            if (viewRef.get() == null || viewRef.get()?.isDestroyed() == true) return@post
            if (isCurrentPageVideo()) {
                currentSlide?.let {
                    if (it.isPlaying) {
                        it.pauseVideo()
                    }
                }
            }
            viewPager.stopAutoScroll()
        }
    }

    fun scrollToPageDelayed(position: Int) {
        // Jumps without animation on a later pager pass and then sets the new current slide fully
        // opaque.
        viewPager.post {
            viewPager.setCurrentItem(position, false)
            currentSlide?.alpha = 1.0f
        }
    }

    fun startAutoScroll() {
        // Queued START and STOP messages are dropped first so only the latest request runs;
        // stopAutoScroll does the same, so the last call wins.
        animationHandlerLazy.value.run {
            removeMessages(AnimationHandler.SCHEDULE_START)
            removeMessages(AnimationHandler.SCHEDULE_STOP)
            sendEmptyMessage(AnimationHandler.SCHEDULE_START)
        }
    }

    fun stopAutoScroll() {
        animationHandlerLazy.value.run {
            removeMessages(AnimationHandler.SCHEDULE_START)
            removeMessages(AnimationHandler.SCHEDULE_STOP)
            sendEmptyMessage(AnimationHandler.SCHEDULE_STOP)
        }
    }

    init {
        viewPager.addOnPageChangeListener(this)
        viewPager.adapter = adapter
        viewPager.setAutoScrollPageTransformer(FadePageTransformer())
        viewPager.interval = SLIDE_DELAY
        viewPager.autoScrollFactor = AUTO_SCROLL_FACTOR
        viewPager.offscreenPageLimit = OFFSCREEN_PAGE_COUNT
        // Adds 1 to step past the leading extra page, e.g. startIndex 3 opens position 4; when
        // startIndex equals currentWindow + 1 it opens position 0.
        viewPager.setCurrentItem(if (startIndex == (cursor.currentWindow + 1)) 0 else startIndex + 1, false) // extra cached first page 때문에 +1
        viewPager.startAutoScroll()
        // Replaces any earlier cursor listener with an empty Host.
        cursor.listener = object: MediaCursor.Host {}
    }

    fun setView(view: V) {
        onValue(view)
    }

    /**
     * A null value leaves an empty reference, which every caller treats like a gone view.
     */
    override fun onValue(value: V?) {
        this.viewRef = WeakReference(value)
    }

    /**
     * quitSafely still delivers the STOP queued just before; the main-thread stop it posts returns
     * early if the view reference is cleared by then.
     */
    override fun onFinished() {
        stopAutoScroll()
        animationThreadLazy.value.quitSafely()
        viewRef.clear()
    }

    private fun updatePageScroll(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        // A zero offset means the pager has settled on position; neighbouring videos are then
        // reset.
        if (positionOffset == 0f) {
            dragging = false
            getSlideAt(position - 1)?.resetVideo()
            getSlideAt(position + 1)?.resetVideo()

            // Settling on an edge triggers the loop jump: count-1 goes to 1 and 0 goes to count-2,
            // e.g. with count 6, 5 to 1 and 0 to 4; first the shown bitmap fills the opposite
            // edge's image data if that slot is empty.
            when (position) {
                (adapter.count - 1) -> {
                    currentSlide?.imageBitmap?.let {
                        if (adapter.hasFirstPage().not()) {
                            adapter.firstPageImageData = Bitmap.createBitmap(it)
                        }
                    }
                    scrollToPageDelayed(1)
                }
                0 -> {
                    currentSlide?.imageBitmap?.let {
                        if (adapter.hasLastPage().not()) {
                            adapter.lastPageImageData = Bitmap.createBitmap(it)
                        }
                    }
                    scrollToPageDelayed(adapter.count - 2)
                }
                else -> viewRef.get()?.onPageSelected(position)
            }
        } else {
            // Any nonzero offset counts as a drag and pauses videos on the current page and both
            // neighbours.
            dragging = true
            getSlideAt(position)?.pauseVideo()
            getSlideAt(position - 1)?.pauseVideo()
            getSlideAt(position + 1)?.pauseVideo()
            viewRef.get()?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Calls from other threads are posted to the main handler, so page handling always runs on
        // the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CloudApplication.getInstance().mainHandler.post { updatePageScroll(position, positionOffset, positionOffsetPixels) }
        } else updatePageScroll(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {

    }

    /**
     * 애니메이션 처리용 HandlerThread 를 생성한다.
     */
    private object LifecycleThreadProvider {
        fun createThread() = HandlerThread("SlideShow-animation-lifecycle-handling-thread")
    }

    companion object {
        private val TAG: String = SlideShowViewerPresenter::class.java.simpleName
        @VisibleForTesting const val SLIDE_DELAY: Int = 2500
        @VisibleForTesting private const val AUTO_SCROLL_FACTOR = 2.5
        @VisibleForTesting const val OFFSCREEN_PAGE_COUNT = 10 // Caches 10 pages
        /**
         * Caps how many distinct pages shouldStopAutoScroll records before ending the slideshow.
         */
        @VisibleForTesting private const val ITERATION_COUNT = 10
    }

}
