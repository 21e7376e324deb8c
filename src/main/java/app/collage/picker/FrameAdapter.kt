/*
 * Binds a replaceable list of frame layouts to preview cells. Each bind gives the holder the
 * shared listener and its frame. The selected frame is drawn in the darker gray and gets a check
 * mark that pops in when it first appears. Assigning frames or selectedFrame does not refresh rows
 * by itself, so the caller has to notify the adapter.
 */
package app.collage.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.collage.holder.FrameClickListener
import app.collage.holder.FrameViewHolder
import app.tiles.ShapeLayout
import com.skt.prod.cloud.R

class FrameAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    var frames: List<ShapeLayout>? = null
    var selectedFrame: ShapeLayout? = null
    var listener : FrameClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return FrameViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_collage_frame, parent, false))
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as FrameViewHolder
        // Reached only when frames is non-null, because getItemCount reports zero rows while it is
        // null.
        val frame = frames!![position]
        viewHolder.listener = listener
        viewHolder.selected = selectedFrame == frame
        viewHolder.frame = frame
        viewHolder.frameView.frame = frame
        // The selected cell uses gray_6 and every other cell uses gray_4, matched by equality with
        // selectedFrame.
        viewHolder.frameView.setColor(ContextCompat.getColor(viewHolder.itemView.context, if (viewHolder.selected) R.color.gray_6 else R.color.gray_4))
        val check = if (viewHolder.selected) View.VISIBLE else View.GONE
        val animate = viewHolder.checkView.visibility == View.GONE && check == View.VISIBLE
        viewHolder.checkView.visibility = check
        if (animate) {
            viewHolder.checkView.scaleX = 1.2f
            viewHolder.checkView.scaleY = 1.2f
            ViewCompat.animate(viewHolder.checkView)
                    .scaleX(1f).scaleY(1f)
                    .setDuration(250)
                    .setInterpolator(OvershootInterpolator())
                    .start()
        }
    }

    override fun getItemCount(): Int {
        // A null list shows an empty picker instead of failing.
        if (frames == null) return 0
        return frames!!.size
    }

}
