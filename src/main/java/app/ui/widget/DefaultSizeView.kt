/*
 * Smooth-scrolls to the position given as defaultSize, which is set as the target position at
 * construction.
 */
package app.ui.widget

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearSmoothScroller

class DefaultSizeView : LinearSmoothScroller {

    constructor(context: Context, defaultSize: Int) : super(context) {
        this.targetPosition = defaultSize
    }

    /**
     * MATCH_PARENT equals -1, the same value as SNAP_TO_START, so the target aligns to the start
     * edge on both axes.
     */
    override fun getVerticalSnapPreference(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHorizontalSnapPreference(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
}
