package app.story.animation

import app.base.activity.ValueCallback2

/**
 * V must be a BaseView, so every presenter reaches the shared view calls.
 */
interface MvpPresenter<V : BaseView> : ValueCallback2<V> {
    fun setPosition(position: Int)
}
