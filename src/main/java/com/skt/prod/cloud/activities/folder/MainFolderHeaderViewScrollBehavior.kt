/*
 * Drives a header view from the vertical nested scroll of two list views. onStartNestedScroll
 * accepts only the overlay and the list RecyclerView. onNestedPreScroll moves the header, and the
 * scrolling target by the same consumed part of dy. onStopNestedScroll then animates both to fully
 * open or fully closed. During a drag the header's translationY stays between minus its height and
 * 0; the settle animation writes both views together, and only the drag path updates headerShown
 * and fires the callbacks.
 */
package com.skt.prod.cloud.activities.folder

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.animation.AnimationUtils
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.NestedRecyclerView
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager

/**
 * Moves the folder header together with the nested scroll of the folder list
 * and animates it to its end position when the scroll stops.
 */
class MainFolderHeaderViewScrollBehavior : CoordinatorLayout.Behavior<View> {
    companion object {
        /**
         * Duration in milliseconds of the settle animation started on stop; it is below the 600 ms
         * cap in animateTranslation.
         */
        const val SCROLL_TIME = 200
    }

    /**
     * Single reused animator; it stays null until the first call whose start and end values
     * differ.
     */
    private var translationAnimator: ValueAnimator? = null
    /**
     * Set true when showHeader brings the header to 0 and false when hideHeader first pushes it
     * below 0; the settle animation leaves it unchanged.
     */
    var headerShown: Boolean = false

    var shownCallback: (() -> Unit)? = null
    var hiddenCallback: (() -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Accepting only these two ids means pre-scroll and stop events from any other scrolling
        // child never reach this behavior.
        return when {
            target.id == R.id.fl_fragment_base_list_recyclerview_overlay -> true
            target.id == R.id.rv_fragment_base_list -> {
                true
            }
            else -> false
        }
    }

    private fun animateTranslation(child: View, target: View, from: Int, to: Int, duration: Int) {
        // Cancelled before the equality check, so a running settle stops even when no new one is
        // started.
        translationAnimator?.cancel()

        if (from == to) {
            return
        }

        // Created once and reused; its update listener is bound again on every call, so it moves
        // the child and target passed to this call.
        if (translationAnimator == null) {
            // Create the animator the first time
            translationAnimator = ValueAnimator().apply {
                interpolator = AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR
            }
        }

        translationAnimator?.apply {
            removeAllUpdateListeners()
            addUpdateListener(TranslationUpdateListener(target, child))
            // With SCROLL_TIME of 200 the 600 ms cap has no effect.
            setDuration(Math.min(duration, 600).toLong())
            setIntValues(from, to)
            start()
        }
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        if (target.id == R.id.fl_fragment_base_list_recyclerview_overlay) {
            // The header's height is the furthest it can move up, so its translationY is kept
            // within minus its height and 0.
            child.height.let { maxTranslation ->
                if (child.translationY <= 0 && dy < 0) {
                    showHeader(child, dy, consumed, target)
                } else if (child.translationY > -maxTranslation && dy > 0) {
                    hideHeader(child, dy, maxTranslation, consumed, target)
                }
            }
        } else if (target.id == R.id.rv_fragment_base_list && target is NestedRecyclerView) {
            child.height.let { maxTranslation ->
                val firstVisibleItemPosition: Int =
                    (target.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 1

                if (firstVisibleItemPosition == 0 && child.translationY <= 0 && dy < 0) {
                    // Non-touch scrolls toward the top, such as a fling, do not reveal the header;
                    // only a finger drag does.
                    if (type != ViewCompat.TYPE_TOUCH) {
                        return
                    }

                    showHeader(child, dy, consumed, target)
                } else if (child.translationY > -maxTranslation && dy > 0) {
                    hideHeader(child, dy, maxTranslation, consumed, target)
                }
            }
        }

        if (type == ViewCompat.TYPE_TOUCH) {
            updateScrollState()
        }
    }

    private fun showHeader(child: View, dy: Int, consumed: IntArray, target: View) {
        // Example: translationY -30 and dy -50 give 20, which overshoots; consumed becomes -50 +
        // 20 = -30, the header stops at 0 and the target moves down 30.
        child.translationY -= dy
        if (child.translationY > 0) {
            // Stop at the fully shown position and consume only the part that moved the header
            consumed[1] = dy + child.translationY.toInt()
            child.translationY = 0f
        } else {
            consumed[1] = dy
        }
        // The target moves by exactly the consumed amount, so header and target shift together and
        // the unconsumed rest is left for the list to scroll.
        target.translationY -= consumed[1]

        // 헤더가 완전히 펼쳐졌을 때
        if (child.translationY == 0f) {
            // This also runs on each further upward pre-scroll while the header is already at 0,
            // where consumed is 0, because there is no headerShown guard here as there is in
            // hideHeader.
            headerShown = true
            shownCallback?.invoke()
        }
    }

    private fun hideHeader(
        child: View,
        dy: Int,
        maxTranslation: Int,
        consumed: IntArray,
        target: View
    ) {
        child.translationY -= dy
        if (child.translationY < -maxTranslation) {
            // Example: height 200, translationY -180 and dy 50 give -230; consumed is 50 - (-200 +
            // 230) = 20 and the header stops at -200.
            consumed[1] = dy - (-maxTranslation - child.translationY.toInt())
            child.translationY = -maxTranslation.toFloat()
        } else {
            // The whole scroll moved the header
            consumed[1] = dy
        }
        target.translationY -= consumed[1]
        // 헤더가 접히기 시작했을 때
        if (headerShown && child.translationY < 0) {
            headerShown = false
            hiddenCallback?.invoke()
        }
    }

    private fun updateScrollState() {}

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, type: Int) {
        if (type == ViewCompat.TYPE_TOUCH) {
            cancelPendingSettle()
        }

        // Snap rule: a target translationY above half the header height animates to the full
        // height (header at 0), otherwise to 0 (header at minus its height); e.g. height 200 and
        // target at 130 goes to 200.
        if (target.id == R.id.fl_fragment_base_list_recyclerview_overlay) {
            if (type == ViewCompat.TYPE_TOUCH) {
                child.height.let { maxTranslation ->
                    if (target.translationY > maxTranslation / 2) {
                        animateTranslation(child, target, target.translationY.toInt(), maxTranslation, SCROLL_TIME)
                    } else {
                        animateTranslation(child, target, target.translationY.toInt(), 0, SCROLL_TIME)
                    }
                }
            }
        } else if (target.id == R.id.rv_fragment_base_list) {
            if (type == ViewCompat.TYPE_TOUCH) {
                child.height.let { maxTranslation ->
                    if (target.translationY > maxTranslation / 2) {
                        animateTranslation(child, target, target.translationY.toInt(), maxTranslation, SCROLL_TIME)
                    } else {
                        animateTranslation(child, target, target.translationY.toInt(), 0, SCROLL_TIME)

                        // Remember that the hidden folder view has been shown
                        with(CloudPreferenceManager.getInstance() as CloudPreferenceManager) {
                            if (!this.isHiddenFolderViewShown) {
                                this.put(CloudPreferenceManager.PreferenceKey.HIDDEN_FOLDER_VIEW_SHOWN.toString(), true)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun cancelPendingSettle() {
    }

    private class TranslationUpdateListener(private val target: View, private val child: View) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // animatedValue is an Int because setIntValues supplied the range.
            target.translationY = (animation.animatedValue as Int).toFloat()
            // Keeps the header exactly its own height above the target on every frame.
            child.translationY = target.translationY - child.height
        }
    }
}
