/*
 * Slide listener bound to a presenter, declaring no members itself.
 */
package app.slideshow

import app.slide.media.SlideView as SlideLayout

internal class AutoScrollCallback<V : SlideShowView>(val owner: SlideShowViewerPresenter<V>) : SlideLayout.SlideListener
