/*
 * Holds the frame preview and check views of one frame cell in the picker. The adapter sets frame
 * and listener on each bind. A tap logs a stat event under the activity's screen name and then
 * applies the bound frame as the layout of the collage being edited; with no listener set, a tap
 * does nothing.
 */
package app.collage.holder

import android.view.View
import android.widget.ImageView
import app.story.collage.create.CollagePresenterImpl
import app.tiles.ShapeLayout
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.story.collage.CollageActivity
import com.skt.prod.cloud.activities.story.collage.view.CollageFrameView
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

class FrameViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    val frameView: CollageFrameView = itemView.findViewById(R.id.fv_frame)
    val checkView: ImageView = itemView.findViewById(R.id.iv_check)
    var selected: Boolean = false
    var frame: ShapeLayout? = null
    var listener: FrameClickListener? = null

    init {
        itemView.setOnClickListener {
            val clickListener = listener
            if (clickListener != null) {
                val clickedFrame = frame!!
                // The listener must be a FrameClickHandler. Any other
                // FrameClickListener makes this cast throw.
                val activity = (clickListener as FrameClickHandler).activity
                // Logs the tap, then hands the frame to the collage being edited.
                val statApi = CloudApplication.getInstance().getStatApi()
                val screenName = activity.getScreenName()
                (statApi as StatManager).logEvent(screenName, "pickframe", "tap")
                (activity.presenter as CollagePresenterImpl?)?.view?.setLayout(clickedFrame)
            }
        }
        // Runs once when the holder is created, so every later bind reuses this border width.
        frameView.borderWidth = itemView.context.resources.getDimensionPixelSize(R.dimen.dp_2)

    }
}
