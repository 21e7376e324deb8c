/*
 * Swallows every touch event on the view it is set on by returning true.
 */
package app.imageviewer

import android.view.MotionEvent
import android.view.View

object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return true
    }
}
