/*
 * Row holder for one album thumbnail with a close button and a play-time label, forwarding both
 * kinds of tap to an ImageActionListener.
 */
package app.album.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.album.model.AlbumImageSource
import app.util.CloudUtils
import com.skt.prod.cloud.R

class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * A third of the screen width, so a 1080 px screen gives 360 px.
     */
    val thumbnailSize = CloudUtils.getScreenWidth(view.context) / 3

    val imageView: ImageView = view.findViewById(R.id.image)
    val closeButton: ImageView = view.findViewById(R.id.close)
    val playTimeView: TextView = view.findViewById(R.id.play_time)

    /**
     * Must be set before a click reaches a non-null listener, because the listener call reads it
     * and throws while it is still unset.
     */
    lateinit var image: AlbumImageSource
    var listener: ImageActionListener? = null

    init {
        view.setOnClickListener {
            listener?.onImageClicked(image)
        }

        closeButton.setOnClickListener {
            listener?.onCloseClicked(image)
        }
    }

}
