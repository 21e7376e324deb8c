/*
 * A Scroller that multiplies the duration of each five-argument startScroll by an adjustable
 * scale, which defaults to 1.0. For example, a scale of 2.0 turns a 250 ms scroll into 500 ms. The
 * product is truncated to an int.
 */
package app.ui.pageviewer

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

class FixedSpeedScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
    private var durationScale = 1.0

    fun getDurationScale(): Double {
        return durationScale
    }

    fun setDurationScale(durationScale: Double) {
        this.durationScale = durationScale
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, (duration * durationScale).toInt())
    }
}
