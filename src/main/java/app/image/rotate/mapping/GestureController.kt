package app.image.rotate.mapping

import android.os.SystemClock
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import app.ui.zoom.gesture.GestureEventListener

/**
 * Zoom and pan of an image inside a view by touch: drag pans, pinch zooms around the fingers, a double
 * tap zooms in to [GestureSettings.doubleTapZoom] or back out. The image always covers the view: the
 * smallest zoom is the cover scale of the [viewport], the largest [GestureSettings.maxZoom] times it.
 * Each change of [state] is passed to the [listeners].
 */
class GestureController(private val view: View) {

    val state = GestureState(this)
    val viewport = Viewport()
    val settings = GestureSettings()
    val listeners: MutableList<StateListener> = ArrayList()
    var eventListener: GestureEventListener? = null

    private val animation = AnimationSettings().also { it.active = false }
    private val animationStart = GestureState()
    private val animationEnd = GestureState()
    private val animationStep = Runnable { stepAnimation() }

    private val gestureDetector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            eventListener?.onSingleTap(view)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTapZoom(e.x, e.y)
            eventListener?.onDoubleTap(view)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            eventListener?.onLongPress(view)
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (!viewport.isReady()) {
                return false
            }
            setClamped(state.translateX - distanceX, state.translateY - distanceY, state.scale)
            notifyListeners()
            eventListener?.onDrag(view)
            return true
        }
    })

    private val scaleDetector = ScaleGestureDetector(view.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (!viewport.isReady()) {
                return false
            }
            zoomAround(detector.focusX, detector.focusY, state.scale * detector.scaleFactor, state)
            notifyListeners()
            return true
        }
    })

    /** Cover scale, image centred in the view. */
    fun reset() {
        cancelAnimations()
        if (viewport.isReady()) {
            val scale = viewport.coverScale()
            state.set((viewport.viewWidth - viewport.imageWidth * scale) / 2f,
                (viewport.viewHeight - viewport.imageHeight * scale) / 2f, scale)
        } else {
            state.set(0f, 0f, 1f)
        }
        notifyListeners()
    }

    /** Goes back to a saved state. */
    fun restore(saved: GestureState) {
        cancelAnimations()
        state.copyFrom(saved)
        notifyListeners()
    }

    fun cancelAnimations() {
        animation.active = false
        view.removeCallbacks(animationStep)
    }

    fun onTouch(v: View, event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                cancelAnimations()
                eventListener?.onPressed(v, true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                eventListener?.onPressed(v, false)
            }
        }
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) {
            gestureDetector.onTouchEvent(event)
        }
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            animateIntoBounds()
        }
        return true
    }

    /** Called by [GestureState.update] after its matrix was changed from outside. */
    internal fun onStateUpdated(animate: Boolean, notify: Boolean) {
        if (animate) {
            animateIntoBounds()
        }
        if (notify) {
            notifyListeners()
        }
    }

    private fun notifyListeners() {
        for (listener in ArrayList(listeners)) {
            listener.onStateChanged(state)
        }
    }

    private fun minScale(): Float = viewport.coverScale()

    private fun maxScale(): Float = viewport.coverScale() * Math.max(1f, settings.maxZoom)

    /** Scales [target] to [newScale] keeping the view point (fx, fy) over the same image point. */
    private fun zoomAround(fx: Float, fy: Float, newScale: Float, target: GestureState) {
        val scale = newScale.coerceIn(minScale(), maxScale())
        val ratio = scale / state.scale
        val x = fx - (fx - state.translateX) * ratio
        val y = fy - (fy - state.translateY) * ratio
        clampInto(target, x, y, scale)
    }

    private fun setClamped(x: Float, y: Float, scale: Float) {
        clampInto(state, x, y, scale)
    }

    /** Sets [target] to the nearest values at which the image still covers the view. */
    private fun clampInto(target: GestureState, x: Float, y: Float, scale: Float) {
        if (!viewport.isReady()) {
            target.set(x, y, scale)
            return
        }
        val s = scale.coerceIn(minScale(), maxScale())
        target.set(clampOffset(x, viewport.viewWidth, viewport.imageWidth * s),
            clampOffset(y, viewport.viewHeight, viewport.imageHeight * s), s)
    }

    private fun clampOffset(offset: Float, viewSize: Int, imageSize: Float): Float {
        return if (imageSize <= viewSize) {
            (viewSize - imageSize) / 2f
        } else {
            offset.coerceIn(viewSize - imageSize, 0f)
        }
    }

    private fun onDoubleTapZoom(x: Float, y: Float) {
        if (!viewport.isReady()) {
            return
        }
        val zoomed = viewport.coverScale() * Math.max(1f, settings.doubleTapZoom)
        if (state.scale < zoomed * 0.99f) {
            zoomAround(x, y, zoomed, animationEnd)
        } else {
            val scale = minScale()
            clampInto(animationEnd, (viewport.viewWidth - viewport.imageWidth * scale) / 2f,
                (viewport.viewHeight - viewport.imageHeight * scale) / 2f, scale)
        }
        animateTo(animationEnd)
    }

    private fun animateIntoBounds() {
        if (!viewport.isReady() || animation.active) {
            return
        }
        clampInto(animationEnd, state.translateX, state.translateY, state.scale)
        if (animationEnd != state) {
            animateTo(animationEnd)
        }
    }

    private fun animateTo(end: GestureState) {
        cancelAnimations()
        animationStart.copyFrom(state)
        animationEnd.copyFrom(end)
        animation.startValue = 0f
        animation.endValue = 1f
        animation.currentValue = 0f
        animation.startTime = SystemClock.uptimeMillis()
        animation.active = true
        view.postOnAnimation(animationStep)
    }

    private fun stepAnimation() {
        if (!animation.active) {
            return
        }
        val elapsed = SystemClock.uptimeMillis() - animation.startTime
        val fraction = if (animation.durationMs <= 0) 1f else Math.min(1f, elapsed / animation.durationMs.toFloat())
        val t = animation.interpolator.getInterpolation(fraction)
        animation.currentValue = animation.startValue + (animation.endValue - animation.startValue) * t
        val p = animation.currentValue
        state.set(animationStart.translateX + (animationEnd.translateX - animationStart.translateX) * p,
            animationStart.translateY + (animationEnd.translateY - animationStart.translateY) * p,
            animationStart.scale + (animationEnd.scale - animationStart.scale) * p)
        notifyListeners()
        if (fraction < 1f) {
            view.postOnAnimation(animationStep)
        } else {
            animation.active = false
        }
    }
}
