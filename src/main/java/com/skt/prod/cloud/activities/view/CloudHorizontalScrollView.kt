/*
 * Turns the horizontal scroll offset into a tilt angle and applies it to an image. Each scroll
 * change maps the offset to an angle between -45 and 45 on the listener's selector. Whole-degree
 * changes rotate the photo by the difference, and the degree label is refreshed. A touch
 * highlights the middle bar, turns the label orange, shows guide lines and logs a tap; release or
 * cancel undoes this. Both the scroll listener and the selector's angle listener are cast to
 * concrete types, so they must be those types at runtime.
 */
package com.skt.prod.cloud.activities.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import androidx.core.content.ContextCompat
import app.crop.switchmaps.AngleSelectorListener
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager
import kotlin.math.abs

class CloudHorizontalScrollView : HorizontalScrollView {
    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attributeSet: AttributeSet
    ) : super(context, attributeSet)

    /**
     * Every use casts this to AngleSelector.AngleSelectorScrollListener; a listener of any other
     * type throws ClassCastException on the first scroll or touch.
     */
    var scrollChangeListener: ScrollChangeListener? = null
    /**
     * Declares no members, so callers learn nothing through this type; all work goes through the
     * casts below.
     */
    interface ScrollChangeListener

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        val scrollChangeListener = scrollChangeListener ?: return
        scrollChangeListener as AngleSelector.AngleSelectorScrollListener
        // Map the scroll offset onto an angle between -45 and 45 degrees
        val horizontalScrollMax =
            scrollChangeListener.selector.container.width.toFloat() - scrollChangeListener.selector.width.toFloat()
        // Example: container 1000 and selector 400 give a range of 600; l = 0 gives -45, l = 300
        // gives 0 and l = 600 gives 45.
        scrollChangeListener.selector.angle = l / horizontalScrollMax * 90f + -45f
        scrollChangeListener.selector.angleChangeListener?.let { listener ->
            val value = (scrollChangeListener.selector.angle).toInt()
            listener as AngleSelectorListener
            // Only whole-degree changes are applied. rotateImage receives the difference, not the
            // absolute angle: going from 3 to 5 rotates by 2.
            if (abs(value - listener.angle) >= 1) {
                listener.activity.photoImageView.rotateImage(
                    value - listener.angle)
                // Storing the applied angle makes the next difference relative to what the image
                // already shows.
                listener.angle = value
            }
            // The label is rewritten on every scroll event, even when no rotation was applied.
            listener.activity.angleTextView.text =
                value.toString() + listener.activity.resources.getString(R.string.edit_degree_and)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Super runs first so normal dragging still works, and its result is returned unchanged.
        val curTouchEvent = super.onTouchEvent(event)

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Without a listener, a press does nothing extra, but a release below still calls
                // fling.
                val scrollChangeListener = scrollChangeListener ?: return curTouchEvent
                scrollChangeListener as AngleSelector.AngleSelectorScrollListener
                scrollChangeListener.selector.middleBar.isSelected = true
                scrollChangeListener.selector.angleChangeListener?.let {
                    it as AngleSelectorListener
                    it.activity.angleTextView.setTextColor(
                        ContextCompat.getColor(
                            it.activity,
                            R.color.orange
                        )
                    )
                    it.activity.photoImageView.showGuideLines()
                    (CloudApplication.getInstance().networkService as StatManager).logEvent(
                        it.activity.screenName,
                        "angle",
                        "tap"
                    )
                }

            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val scrollChangeListener = scrollChangeListener
                if (scrollChangeListener != null) {
                    scrollChangeListener as AngleSelector.AngleSelectorScrollListener
                    scrollChangeListener.selector.middleBar.isSelected = false
                    scrollChangeListener.selector.angleChangeListener?.let {
                        it as AngleSelectorListener
                        it.activity.angleTextView.setTextColor(
                            ContextCompat.getColor(
                                it.activity,
                                R.color.white
                            )
                        )
                        it.activity.photoImageView.hideGuideLines()
                    }
                }
                // Runs after super has handled the release, restarting the scroller with zero
                // velocity so any fling momentum is dropped.
                fling(0)
            }
        }

        return curTouchEvent
    }
}
