/*
 * Sends touches on an image view to a GestureController and draws the controller's state as the
 * image matrix. The view fills the controller's viewport with the padded view size and the
 * drawable's size. State changes reach applyState through the ViewMatrixUpdater registered in
 * init. The first state applied after resetState is kept as a snapshot, which isStateChanged
 * compares against and restoreState returns to.
 */
package app.ui.zoom.gesture

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.widget.ImageView

import app.image.rotate.RoundedBorderView
import app.image.rotate.mapping.GestureController
import app.image.rotate.mapping.GestureState

class GestureImageView(context: Context) : RoundedBorderView(context) {
    /**
     * 手势控制器
     */
    val gestureController: GestureController = GestureController(this)

    /**
     * 状态快照
     */
    private var currentState: GestureState? = null

    /**
     * 变换矩阵
     */
    internal val transformMatrix: Matrix = Matrix()

    /**
     * 手势回调
     */
    var gestureEventListener: GestureEventListener? = null
        set(value) {
            field = value
            gestureController.eventListener = value
        }

    /**
     * 是否启用手势
     */
    var useGesture = true
        set(value) {
            field = value
            if (field) {
                // When gestures are turned back on, sizes are taken from the current layout and
                // drawable without a reset. The controller's state is then seeded from the image
                // matrix already in place, so it animates from there.
                updateViewport(false)
                updateImageSize(drawable)
                val state = gestureController.state
                state.matrix.set(imageMatrix)
                state.update(animate = true, notify = true)
            }
        }

    /**
     * 是否应用变换矩阵
     */
    var useMatrix = true
        set(value) {
            field = value
            if (field) {
                scaleType = ImageView.ScaleType.MATRIX
            } else {
                // The matrix is cleared before switching to FIT_CENTER so the base view scales the
                // image itself. While this is false, applyState stops writing the matrix.
                imageMatrix = null
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
        }

    init {
        scaleType = ImageView.ScaleType.MATRIX
        /** 设置状态监听器 */
        gestureController.listeners.add(ViewMatrixUpdater(this))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (useGesture) {
            val viewport = gestureController.viewport
            val imageWidth = viewport.imageWidth
            val imageHeight = viewport.imageHeight
            // A reset happens only before a snapshot exists and once the image size is known, so
            // later layouts do not reset the state again.
            if (currentState == null && imageWidth > 0 && imageHeight > 0) {
                gestureController.reset()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (useGesture) {
            // While gestures are on, every size change resets the controller against the new
            // padded viewport.
            updateViewport(true)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (useGesture) {
            gestureController.onTouch(this, event)
        } else {
            super.onTouchEvent(event)
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (useGesture) {
            val viewport = gestureController.viewport
            val imageWidth = viewport.imageWidth
            val imageHeight = viewport.imageHeight
            updateImageSize(drawable)
            // Sizes are read before and after the update, so a new drawable with the same
            // intrinsic size keeps the current transform instead of being reset.
            if (imageWidth != viewport.imageWidth || imageHeight != viewport.imageHeight) {
                gestureController.reset()
            }
        }
    }

    override fun setImageResource(resId: Int) {
        if (useGesture) {
            // The resource is loaded and passed through setImageDrawable so the drawable goes
            // through its size check.
            val drawable = androidx.core.content.ContextCompat.getDrawable(context, resId)
            setImageDrawable(drawable)
        } else {
            super.setImageResource(resId)
        }
    }

    /**
     * 清除状态快照
     */
    fun resetState() {
        currentState = null
    }

    /**
     * 判断状态是否发生变化
     */
    fun isStateChanged(): Boolean {
        return currentState != null && currentState != gestureController.state
    }

    /**
     * 恢复状态
     */
    fun restoreState() {
        currentState?.let { gestureController.restore(it) }
    }

    /**
     * 应用状态变换矩阵
     */
    internal fun applyState(state: GestureState) {
        if (useMatrix) {
            // The first state after the snapshot is cleared becomes the baseline. Copying it into
            // the controller keeps the controller's own state equal to what is drawn.
            if (currentState == null) {
                currentState = state.duplicate()
                gestureController.state.copyFrom(state)
            }
            state.applyTo(transformMatrix)
            imageMatrix = transformMatrix
        }
    }

    /**
     * 更新视图大小
     */
    private fun updateViewport(relayout: Boolean) {
        val viewport = gestureController.viewport
        // Padding is excluded, so a 300-pixel-wide view with 10 pixels of padding on each side
        // gives a viewport width of 280.
        viewport.viewWidth = width - paddingLeft - paddingRight
        viewport.viewHeight = height - paddingTop - paddingBottom
        if (relayout) {
            gestureController.reset()
        }
    }

    /**
     * 更新图片大小
     */
    private fun updateImageSize(drawable: Drawable?) {
        val viewport = gestureController.viewport
        if (drawable == null) {
            viewport.imageWidth = 0
            viewport.imageHeight = 0
        } else if (drawable.intrinsicWidth != -1 && drawable.intrinsicHeight != -1) {
            viewport.imageWidth = drawable.intrinsicWidth
            viewport.imageHeight = drawable.intrinsicHeight
        } else {
            val fallbackWidth = viewport.computeWidth()
            val fallbackHeight = viewport.computeHeight()
            viewport.imageWidth = fallbackWidth
            viewport.imageHeight = fallbackHeight
        }
    }
}
