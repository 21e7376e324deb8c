package app.imageviewer

import app.base.activity.NullableValueCallback

/**
 * Presenter bound to a ViewerView through NullableValueCallback.
 */
interface ViewerPresenter<V: ViewerView>: NullableValueCallback<V>
