/*
 * Contract the slideshow presenter calls for page events, end-of-list notices and pause or
 * destroyed checks.
 */
package app.slideshow

internal interface SlideShowView {

    fun onSlideshowStart()

    fun onDataChanged()

    fun isPaused(): Boolean

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)

    fun showEndOfList()

    fun onPageSelected(position: Int)

    fun isDestroyed(): Boolean
}
