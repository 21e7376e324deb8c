/*
 * Extends BaseView with showing a collage and updating the one already shown.
 */
package app.story.animation

import com.skt.prod.cloud.model.story.CollageProperty

interface CollageView : BaseView {
    fun showCollage(collage: CollageProperty)
    fun updateCollage(collage: CollageProperty)
}
