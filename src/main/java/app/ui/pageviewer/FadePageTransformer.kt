/*
 * Cancels the pager's horizontal slide so pages stack in place, and cross-fades them. Alpha falls
 * linearly with distance, so position 0.25 gives 0.75, and it reaches zero at one page away or
 * beyond.
 */
package app.ui.pageviewer

import android.view.View
import androidx.viewpager.widget.ViewPager

class FadePageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        view.translationX = pageWidth * -position
        view.scaleX = 1f
        view.scaleY = 1f
        if (position == 0f) {
            view.alpha = 1f
        } else if (position <= -1.0f || position >= 1.0f) {
            // This page is way off-screen
            view.alpha = 0f
        } else {
            view.alpha = 1f - Math.abs(position)
        }
    }
}
