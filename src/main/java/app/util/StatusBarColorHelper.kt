/*
 * Holds one shared status-bar tint choice and applies or reverts it on a given Activity's window.
 * setColorAndApply records the color resource and paints only while tinting is active.
 * applyWindowColor turns tinting on and paints the recorded color, or a non-alpha gray when none
 * is set. restoreWindowColor turns tinting off and paints statusBarColorResId or a fixed blend.
 * The singleton holds this state, so it carries over between activities.
 */
package app.util

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.skt.prod.cloud.R

class StatusBarColorHelper {
    // Status bar tinting
    private var colorResId = -1
    /**
     * -1 means unset, which makes restoreWindowColor fall back to the blended color.
     */
    private var statusBarColorResId = -1
    private var tintActive = true

    /**
     * After restoreWindowColor, applyNow has no effect: the new color is kept and shown on the
     * next applyWindowColor call.
     */
    fun setColorAndApply(colorResId: Int, applyNow: Boolean, activity: Activity) {
        this.colorResId = colorResId
        if (applyNow && tintActive) {
            applyWindowColor(activity)
        }
    }

    fun restoreWindowColor(activity: Activity): Boolean {
        // The flag is cleared before the window check, so tinting stays off even when this returns
        // false for a null window.
        tintActive = false
        return if (statusBarColorResId != -1) {
            activity.window != null &&
                    Utilities.setStatusBarColor(
                        activity.window,
                        ContextCompat.getColor(activity, statusBarColorResId),
                    )
        } else {
            // Composites gray_7_opacity_15 over orange, then forces the alpha to 255.
            activity.window != null &&
                    Utilities.setStatusBarColor(
                        activity.window,
                        ColorUtils.setAlphaComponent(
                            ColorUtils.compositeColors(
                                ContextCompat.getColor(activity, R.color.gray_7_opacity_15),
                                ContextCompat.getColor(activity, R.color.orange),
                            ),
                            255, // fully opaque
                        ),
                    )
        }
    }

    fun applyWindowColor(activity: Activity): Boolean {
        tintActive = true
        return if (colorResId != -1) {
            activity.window != null &&
                    Utilities.setStatusBarColor(
                        activity.window,
                        ContextCompat.getColor(activity, colorResId),
                    )
        } else {
            activity.window != null &&
                    Utilities.setStatusBarColor(
                        activity.window,
                        ContextCompat.getColor(activity, R.color.gray_7_opacity_15_non_alpha),
                    )
        }
    }

    companion object {
        @JvmStatic
        val instance: StatusBarColorHelper
            get() = SingletonHolder.instance
    }

    private object SingletonHolder {
        val instance = StatusBarColorHelper()
    }
}
