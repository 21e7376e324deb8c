/*
 * Fires a repeating callback for as long as the button is long-pressed. Every touch event first
 * goes to a GestureDetector. A long press sets the holding flag and starts a tick that calls the
 * listener and reposts itself every 150 ms. Lifting, cancelling, a detected scroll or detaching
 * from the window clears the flag and removes the pending tick.
 */
package com.skt.prod.cloud.activities.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

class PressHoldImageButtonView : AppCompatImageView {
    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attributeSet: AttributeSet
    ) : super(context, attributeSet)

    var onPressHoldListener: OnPressHoldListener? = null
    /**
     * Set only by onLongPress and cleared only by resetHold.
     */
    private var holding = false
    /**
     * A single runnable instance, so removeCallbacks can cancel whatever tick is pending.
     */
    private val holdRunnable = HoldRunnable(this)
    private val gestureDetector = GestureDetector(context, HoldGestureListener(this))

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The detector sees every event, including those later kept from super.
        gestureDetector.onTouchEvent(event)

        event.actionMasked.let {
            when (it) {
                // The hold is cleared before the return below, so the release event itself reaches
                // super.
                MotionEvent.ACTION_UP -> resetHold()
                MotionEvent.ACTION_CANCEL -> resetHold()
            }
        }

        // While holding, events are consumed here and never reach the normal image-view handling.
        return holding || super.dispatchTouchEvent(event)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the repost loop once the view leaves the window.
        resetHold()
    }

    // Repeats the press-hold callback every 150 ms while the button is held
    private fun onHoldTick() {
        // A tick that runs after the hold ended cancels any remaining repost instead of calling
        // the listener.
        if (holding) {
            onPressHoldListener?.onPressHold(this)
            postDelayed(holdRunnable, 150)
        } else {
            resetHold()
        }
    }

    private fun resetHold() {
        holding = false
        removeCallbacks(holdRunnable)
    }

    private class HoldGestureListener(private val view: PressHoldImageButtonView) :
        GestureDetector.SimpleOnGestureListener() {

        override fun onLongPress(e: MotionEvent?) {
            view.holding = true
            // The first callback fires at the moment of the long press, and each later one 150 ms
            // after the previous one.
            view.onHoldTick()
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // A drag the detector reports as a scroll cancels the hold; returning false leaves the
            // scroll unconsumed.
            view.resetHold()
            return false
        }
    }

    private class HoldRunnable(private val view: PressHoldImageButtonView) : Runnable {
        override fun run() {
            view.onHoldTick()
        }
    }

    interface OnPressHoldListener {
        fun onPressHold(view: PressHoldImageButtonView)
    }
}
