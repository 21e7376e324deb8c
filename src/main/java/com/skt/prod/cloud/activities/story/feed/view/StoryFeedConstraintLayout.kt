/*
 * Exposes the heights of the header and footer children as top and bottom padding values. Both
 * views are looked up in onFinishInflate, so reading either height before inflation completes
 * throws because the lateinit fields are still unset.
 */
package com.skt.prod.cloud.activities.story.feed.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.skt.prod.cloud.R

class StoryFeedConstraintLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    lateinit var mHeader: View
    lateinit var mFooter: View

    override fun onFinishInflate() {
        super.onFinishInflate()
        // If no child has this id, findViewById returns null and the cast to View throws.
        mHeader = findViewById(R.id.header) as View
        mFooter = findViewById(R.id.footer) as View
    }

    /**
     * Until the header has been laid out, this reads 0.
     */
    val paddingTopHeight: Int

        get() = mHeader.height

    val paddingBottomHeight: Int

        get() = mFooter.height

}
