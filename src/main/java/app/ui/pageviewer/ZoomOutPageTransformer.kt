package app.ui.pageviewer

import android.view.View
import androidx.viewpager.widget.ViewPager

class ZoomOutPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        when {
            // Left and centre pages are fully reset, because a page may arrive here still faded or
            // scaled from an earlier call.
            position <= 0 -> { // [-Infinity,0]
                // This page is to the left of the selected page.
                // Zoom is not affected. Default state animation.
                view.alpha = 1f
                view.translationX = 0f
                view.scaleX = 1f
                view.scaleY = 1f
            }

            // E.g. at position 0.5: alpha 0.5, shifted back half a width so it stays in place, and
            // scaled to 0.75 + 0.25 × 0.5 = 0.875.
            position <= 1 -> { // (0,1]
                // This page is to the right of the selected page.
                // Fade the page out.
                view.alpha = 1 - position

                // Counteract the default swipe
                view.translationX = pageWidth * -position

                // Scale the page down between minScale and 1
                val scaleFactor = minScale + (1 - minScale) * (1 - Math.abs(position))
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
            }

            else -> { // (1,+Infinity]
                // This page is way off-screen to the right.
            }
        }
    }

    companion object {
        // Factor to zoom out during sliding transition. At the end of the transition, the
        // next page shall have this size.
        private const val minScale = 0.75f
    }
}
