package app.cloud.client.core.ui.story.album.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The date caption row of the album grid; its layout is the caption text itself.
 */
class AlbumDateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val dateTextView: TextView = view as TextView
}
