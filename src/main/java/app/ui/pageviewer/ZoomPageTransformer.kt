/*
 * Keeps pages in place against the swipe and cross-fades them by distance. Pages to the left of
 * center are scaled to 1 + |position| as they leave, so position -0.5 gives 1.5. The center page
 * and pages to the right stay at scale 1.
 */
package app.ui.pageviewer

import android.view.View
import androidx.viewpager.widget.ViewPager

class ZoomPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        view.translationX = pageWidth * -position
        if (position == 0f) {
            view.alpha = 1f
        } else if (position <= -1.0f || position >= 1.0f) {
            // This page is way off-screen
            view.alpha = 0f
        } else {
            view.alpha = 1f - Math.abs(position)
        }
        if (position < 0) {
            val scaleFactor = Math.max(minScale, 1 + Math.abs(position))
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor
        } else {
            view.scaleX = 1f
            view.scaleY = 1f
        }
    }

    companion object {
        private const val minScale = 0.85f
    }
}
