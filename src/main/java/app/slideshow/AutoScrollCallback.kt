package app.slideshow

import app.slide.media.SlideLayout

/**
 * Installed as the listener of a video slide while the pager's own auto scroll is stopped.
 */
internal class AutoScrollCallback<V : SlideShowView>(private val owner: SlideShowViewerPresenter<V>) : SlideLayout.SlideListener
