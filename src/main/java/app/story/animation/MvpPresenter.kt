/*
 * Presenter base for any BaseView type; it receives its view through a nullable value callback and
 * also takes a position.
 */
package app.story.animation

import app.base.activity.NullableValueCallback

interface MvpPresenter<V : BaseView> : NullableValueCallback<V> {
    fun setPosition(position: Int)
}
