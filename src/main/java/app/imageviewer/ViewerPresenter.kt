package app.imageviewer

import app.base.activity.ValueCallback2

/**
 * Presenter bound to a ViewerView through ValueCallback2.
 */
interface ViewerPresenter<V: ViewerView>: ValueCallback2<V>
