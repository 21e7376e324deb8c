/*
 * Shows a short toast describing the collage, animation or album card, chosen by the tip index
 * given at construction.
 */
package app.story.feed

import android.widget.Toast

import app.toast.CloudToast
import com.skt.prod.cloud.R

class AddCardTipAction(private val tipIndex: Int) : Function1<Boolean, Unit> {
    /**
     * The Boolean argument is ignored, and any index other than 102, 103 or 104 shows nothing.
     */
    override fun invoke(authenticity: Boolean) {
        when (tipIndex) {
            102 -> CloudToast.showResource(R.string.story_add_collage_desc, Toast.LENGTH_SHORT)
            103 -> CloudToast.showResource(R.string.story_add_animation_desc, Toast.LENGTH_SHORT)
            104 -> CloudToast.showResource(R.string.story_add_album_desc, Toast.LENGTH_SHORT)
        }
    }
}
