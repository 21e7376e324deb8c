/*
 * A LinearLayout that animates its children between two layouts. A caller runs saveViewInfo()
 * before changing the children, and the next onLayout compares the saved x positions with the new
 * children. Kept children slide from their old x, removed ones are put back and fade out, and new
 * ones fade in. A single ValueAnimator running from 0 to 1 drives every AnimationStep through
 * onAnimationUpdate, and each step is finished at the end or on cancellation. Each layout also
 * shifts the children by leftOffset and can line up the child at firstVisiblePosition with x 0.
 */
package com.skt.prod.cloud.activities.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.LinearLayout

public class AnimateLinearLayout : LinearLayout, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private val animator: ValueAnimator = ValueAnimator()
    var leftOffset = 0
    /**
     * Steps for the animation that is running. Each one is finished exactly once, either by
     * onAnimationEnd or by cancelAnimations.
     */
    private val pendingAnimations: MutableList<AnimationStep> = ArrayList()
    /**
     * A snapshot of child x positions taken by saveViewInfo and used by the next onLayout.
     */
    private val previousViewInfo: MutableMap<View, ViewInfo> = HashMap()
    public var firstVisiblePosition: Int = -1
    var duration: Long = 1000L

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
    }

    public fun saveViewInfo() {
        // Finishing running steps first resets translations and drops fading views, so the
        // recorded x values are the settled positions.
        cancelAnimations()
        val children = (0 until childCount).map { getChildAt(it) }
        val viewInfos = children.map { ViewInfo(it, it.getX()) }
        // putAll merges snapshots, so calling this twice before a layout keeps the latest x for
        // each view.
        previousViewInfo.putAll(viewInfos.associateBy { it.childView })
    }

    private fun cancelAnimations() {
        // Listeners are removed before cancel(), so the steps are finished here rather than
        // through onAnimationEnd.
        animator.removeListener(this)
        animator.removeUpdateListener(this)
        animator.cancel()
        pendingAnimations.forEach { it.finish() }
        pendingAnimations.clear()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        pendingAnimations.forEach { it.finish() }
        pendingAnimations.clear()
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        pendingAnimations.forEach { it.apply(animation.getAnimatedFraction()) }
    }

    protected override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // super.onLayout places the children again, so the offset does not pile up across layout
        // passes.
        offsetChildren(leftOffset)

        // Position 0 is skipped. For example, if the child at that index sits at x 240, every
        // child moves 240 to the left. An index with no child gives 0 and no shift.
        if (firstVisiblePosition > 0) {
            val firstVisibleView = getChildAt(firstVisiblePosition)
            val pos = firstVisibleView?.getX()?.toInt() ?: 0
            if (pos > 0)
                offsetChildren(-pos)
        }

        if (!previousViewInfo.isEmpty()) {
            // The same map as the field, which is cleared at the end of this method.
            val previousViewInfo = this.previousViewInfo
            cancelAnimations()
            val children = (0 until childCount).map { getChildAt(it) }.toHashSet()

            previousViewInfo.values.forEach {
                if (children.contains(it.childView)) {
                    pendingAnimations.add(TranslateStep(it.childView, it.x, it.childView.getX()))
                } else {
                    // A removed view is added back without requesting another layout, so it keeps
                    // its old position while it fades.
                    if (addViewInLayout(it.childView, -1, it.childView.getLayoutParams(), true)) {
                        pendingAnimations.add(FadeOutStep(it.childView))
                    }
                }
            }

            // Children missing from the snapshot are new and fade in from alpha 0.
            children.minus(previousViewInfo.keys).forEach {
                pendingAnimations.add(FadeInStep(it))
            }

            // The duration is read at each start, so a change takes effect with the next
            // animation.
            animator.setDuration(duration)
            animator.addListener(this)
            animator.addUpdateListener(this)
            animator.setFloatValues(0f, 1f)
            animator.start()
        }
        // Cleared even when no snapshot existed, so a layout without saveViewInfo() does not
        // animate.
        previousViewInfo.clear()
    }

    public fun setInterpolator(interpolator: Interpolator) {
        animator.setInterpolator(interpolator)
    }

    private fun offsetChildren(offset: Int) {
        if (offset != 0) {
            val children = (0 until getChildCount()).map { getChildAt(it) }

            children.forEach {
                it.offsetLeftAndRight(offset)
            }
        }
    }

    interface AnimationStep {
        fun finish()
        fun apply(fraction: Float)
    }

    class FadeInStep(val view: View) : AnimationStep {
        public override fun apply(fraction: Float) {
            view.setAlpha(fraction)
        }

        public override fun finish() {
            view.setAlpha(1f)
        }
    }

    class FadeOutStep(val view: View) : AnimationStep {
        public override fun apply(fraction: Float) {
            view.setAlpha(1f - fraction)
        }

        public override fun finish() {
            // Removes the faded view from its parent without triggering another layout.
            view.setAlpha(0f)
            val parent = view.getParent()
            if (parent != null) {
                if (parent is ViewGroup) {
                    parent.removeViewInLayout(view)
                }
            }
        }
    }

    class TranslateStep(val view: View, val startX: Float, val endX: Float) : AnimationStep {
        public override fun apply(fraction: Float) {
            // The view is already laid out at endX, so the translation runs from startX - endX to zero
            view.setTranslationX((endX - startX) * fraction + (startX - endX))
        }

        public override fun finish() {
            view.setTranslationX(0f)
        }
    }

    data class ViewInfo(val childView: View, val x: Float)
}
