package app.slideshow

import app.base.activity.NullableValueCallback

/**
 * Ties a SlideShowView to NullableValueCallback and adds no members of its own.
 */
internal interface SlideShowPresenter<V : SlideShowView> : NullableValueCallback<V>
