package app.story.widget

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Smooth scroll that brings the item at [position] to the top of the list.
 */
class StorySmoothScroller(context: Context?, position: Int) : LinearSmoothScroller(context) {

    init {
        targetPosition = position
    }

    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
}
