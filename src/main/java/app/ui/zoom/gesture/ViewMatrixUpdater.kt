/*
 * Forwards each state change from the gesture controller to the view's applyState, which draws it.
 */
package app.ui.zoom.gesture

import app.image.rotate.mapping.GestureState
import app.image.rotate.mapping.StateListener

/**
 * 状态监听器
 */
internal class ViewMatrixUpdater(private val view: GestureImageView) : StateListener {

    override fun onStateChanged(state: GestureState) {
        view.applyState(state)
    }
}
