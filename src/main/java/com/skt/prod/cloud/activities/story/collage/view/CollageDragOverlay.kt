/*
 * A ViewGroup whose layout pass places no children, so any child keeps only the bounds set on it
 * directly.
 */
package com.skt.prod.cloud.activities.story.collage.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

class CollageDragOverlay @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Do nothing (just eat layout pass).
    }
}
