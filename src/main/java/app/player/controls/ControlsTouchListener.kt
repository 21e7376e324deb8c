/*
 * On each ACTION_DOWN, toggles the controls through the controller's videoView. Returning false
 * leaves the touch unconsumed, so the view's own handling still runs.
 */
package app.player.controls

import android.view.MotionEvent
import android.view.View

public class ControlsTouchListener(@JvmField val controls:CloudVideoPlayView) : View.OnTouchListener {
    override fun onTouch(view:View?, event:MotionEvent):Boolean {
        if(event.action == MotionEvent.ACTION_DOWN) {
            controls.controller?.videoView?.toggleControls()
        }
        return false
    }
}
