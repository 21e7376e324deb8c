package app.ui.zoom.gesture

import android.view.View

/**
 * 触摸事件监听器
 */
interface GestureEventListener {
    /**
     * 点击
     */
    fun onSingleTap(view: View)

    /**
     * 双击
     */
    fun onDoubleTap(view: View)

    /**
     * 长按
     */
    fun onLongPress(view: View)

    /**
     * 按下
     */
    fun onPressed(view: View, pressed: Boolean)

    /**
     * 拖动
     */
    fun onDrag(view: View)
}
