package app.cloud.client.core.ui.story.album.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The closing row of the album grid; it shows its layout and binds nothing.
 */
class AlbumFooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
