/*
 * Runs a slideshow `ViewPager` that can advance itself one page at a time on a timer. Construction
 * swaps the pager's private scroller for a `FixedSpeedScroller` by reflection, so page-change
 * speed can be scaled. `startAutoScroll` sets the flag and posts message 0 to `ScrollHandler`.
 * Each tick checks the flag, moves one page with the auto-scroll transformer and speed, then
 * restores the swipe speed and posts the next tick. `stopAutoScroll` clears the flag, drops
 * pending ticks and puts back the reset transformer.
 */
package com.skt.prod.cloud.activities.contentsplayer.slideshowviewer.viewpager

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.viewpager.widget.ViewPager
import app.ui.pageviewer.FixedSpeedScroller
import app.ui.pageviewer.ZoomOutPageTransformer
import app.ui.pageviewer.ZoomPageTransformer
import java.lang.ref.WeakReference

class AutoScrollViewPager : ViewPager {
	/**
	 * Set only by `initScroller`; both `startAutoScroll` and each tick read it, so they need the
	 * reflection there to have succeeded.
	 */
	private lateinit var scroller: FixedSpeedScroller
	private var pageTransformer: PageTransformer = ZoomPageTransformer()
	private val resetPageTransformer: PageTransformer = ZoomOutPageTransformer()
	/**
	 * Created on the constructing thread's looper, so ticks run on that thread.
	 */
	private val handler = ScrollHandler(this)
	private var autoScroll =  false

	/**
	 * Duration scale used only while an automatic page change runs.
	 */
	var autoScrollFactor = 1.0
	/**
	 * Duration scale restored after each automatic change, so user swipes use it.
	 */
	var swipeScrollFactor = 1.0
    /**
     * Pause in milliseconds between the end of one page change and the next tick.
     */
    var interval = 1500


	/**
	 * Holds the pager weakly, so a queued tick does not keep a discarded pager alive.
	 */
	class ScrollHandler(pager: AutoScrollViewPager) : Handler() {
		private val pagerRef = WeakReference(pager)

        override fun handleMessage(message: Message) {
			super.handleMessage(message)
			val type = message.what
			when (type) {
				0 -> {
					pagerRef.get()?.let {
						// Returning here posts no further tick, so clearing the flag ends the
						// loop.
						if (!it.isAutoScroll()) {
							return
						}

						it.setPageTransformer(false, it.getAutoScrollPageTransformer())
						it.scroller.setDurationScale(it.autoScrollFactor)

						val adapter = it.adapter
						val pagerIndex = it.currentItem
						if (adapter != null) {
							if (adapter.count > 1) {
								val nextIndex = pagerIndex + 1
								// There is no wrap: on the last page nothing moves, but ticks keep
								// being posted until auto scroll is stopped.
								if (nextIndex > 0 && nextIndex < adapter.count) {
									it.setCurrentItem(nextIndex, true)
								}
							}
						}

						it.scroller.setDurationScale(it.swipeScrollFactor)
						val interval = it.interval
						// The duration is read after the swipe scale is set back, e.g. interval
						// 1500 and duration 600 give a 2100 ms delay.
						val delay = interval + it.scroller.duration
						// Removing first keeps at most one tick pending.
						it.handler.removeMessages(0)
						it.handler.sendEmptyMessageDelayed(0, delay.toLong())
					}
				}
			}
		}
	}

	constructor(context: Context) : super(context) {
		initScroller()
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		initScroller()
	}

	fun isAutoScroll(): Boolean {
		return autoScroll
	}

	/** Moves one page on, as an auto scroll tick does, without scheduling a tick. */
	fun nextPage() {
		val count = adapter?.count ?: return
		// Stops at the last page, as the tick does.
		if (currentItem + 1 < count) {
			setCurrentItem(currentItem + 1, true)
		}
	}

	fun setAutoScroll(autoScroll: Boolean) {
		// Changes only the flag: it neither posts nor removes ticks, so a running loop ends at its
		// next tick.
		this.autoScroll = autoScroll
	}

	fun initScroller() {
		try {
			// Replaces `ViewPager`'s own scroller, so every page change, swiped or programmatic,
			// uses `FixedSpeedScroller` with a linear interpolator.
			val scrollField = ViewPager::class.java.getDeclaredField("mScroller")
			scrollField.isAccessible = true

			val flingField = ViewPager::class.java.getDeclaredField("mFlingDistance")
			flingField.isAccessible = true
			scroller = FixedSpeedScroller(context, LinearInterpolator())
			scrollField.set(this, scroller)
		} catch (e: Exception) {
			// On failure the error is only printed and `scroller` stays unset.
			e.printStackTrace()
		}
	}

    fun setAutoScrollPageTransformer(autoScrollPageTransformer: PageTransformer) {
        pageTransformer = autoScrollPageTransformer
    }

    fun getAutoScrollPageTransformer(): PageTransformer {
        return pageTransformer
    }

	fun startAutoScroll() {
		// A second call while running does nothing, so ticks are never doubled.
		if (autoScroll == false) {
			autoScroll = true

			val interval = this.interval.toDouble()
			val duration = scroller.duration.toDouble()

			// Example: interval 1500, duration 400, `autoScrollFactor` 2.0 and `swipeScrollFactor`
			// 1.0 give 1500 + 200 = 1700 ms before the first tick.
			val delay = interval + (duration / autoScrollFactor) * swipeScrollFactor

			handler.removeMessages(0)
			handler.sendEmptyMessageDelayed(0, delay.toLong())
		}
	}

	fun stopAutoScroll() {
		if (autoScroll) {
			autoScroll = false
			handler.removeMessages(0)
			// Auto-scroll pages use `pageTransformer`, and this puts the pager back on the
			// zoom-out transformer.
			setPageTransformer(false, resetPageTransformer)
		}
	}
}
