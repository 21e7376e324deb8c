/*
 * Main-thread step that decides whether the slideshow keeps scrolling. It does nothing when the
 * view is gone, destroyed or paused, or while dragging; an unloaded image makes it skip ahead and
 * retry, otherwise videos stop the pager and attach AutoScrollCallback while images resume it.
 */
package app.slideshow

import app.slide.media.SlidePresenter

internal class AutoScrollTask<V : SlideShowView>(
    private val owner: SlideShowViewerPresenter<V>
) : Runnable {

    override fun run() {
        if (owner.viewRef.get() == null || owner.viewRef.get()?.isDestroyed() == true) return
        if (owner.dragging) return
        if (owner.viewRef.get()?.isPaused() == true) return
        if (!owner.isCurrentPageVideo()) {
            val slidePresenter = owner.currentSlide?.slidePresenter
            if (slidePresenter != null && slidePresenter.state != SlidePresenter.LoadState.LOADED) {
                if (owner.shouldStopAutoScroll()) return
                if (owner.adapter.count > 1) {
                    // From the last position it jumps to 1; e.g. count 6: current 5 goes to 1,
                    // current 3 goes to 4.
                    if (owner.viewPager.currentItem >= (owner.adapter.count - 1)) {
                        owner.scrollToPageDelayed(1)
                    } else {
                        owner.scrollToPageDelayed(owner.viewPager.currentItem + 1)
                    }
                }
                owner.startAutoScroll()
                return
            }
            // A loaded image resets the visit history shouldStopAutoScroll uses.
            owner.visitedPages.clear()
        }

        if (owner.isCurrentPageVideo()) {
            owner.viewPager.stopAutoScroll()
            owner.currentSlide?.listener = AutoScrollCallback(owner)
        } else {
            owner.viewPager.startAutoScroll()
        }
    }
}
