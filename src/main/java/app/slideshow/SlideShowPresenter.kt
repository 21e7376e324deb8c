package app.slideshow

import app.base.activity.ValueCallback2

/**
 * Ties a SlideShowView to ValueCallback2 and adds no members of its own.
 */
internal interface SlideShowPresenter<V : SlideShowView> : ValueCallback2<V>
