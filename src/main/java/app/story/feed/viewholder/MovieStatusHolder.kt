/*
 * Holder for a movie's status card, with a loading spinner, a description, a button group and a
 * retry button. Retry and delete taps share one listener that passes the bound movie to
 * MovieActionListener, chosen by view id. Nothing happens while the movie or the listener is
 * unset.
 */
package app.story.feed.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.imageview.ImageRotateView
import com.skt.prod.cloud.model.story.MovieProperty

class MovieStatusHolder(view: View) : RecyclerView.ViewHolder(view) {

    var listener: MovieActionListener? = null

    val loadingView = view.findViewById<ImageRotateView>(R.id.irv_loading)
    val descriptionView = view.findViewById<TextView>(R.id.tv_description)
    val buttonGroup = view.findViewById<View>(R.id.ll_button_group)
    val retryButton = view.findViewById<TextView>(R.id.tv_retry)

    var movie: MovieProperty? = null

    init {
        val clickListener = object : View.OnClickListener{
            override fun onClick(v: View?) {
                movie?.let { feed ->
                    when (v?.id) {
                        R.id.iv_delete -> listener?.onDelete(feed)
                        R.id.tv_retry -> listener?.onRetry(feed)
                    }
                }
            }
        }

        retryButton.setOnClickListener(clickListener)
        // The delete button is looked up only to attach the listener and is not kept as a field.
        view.findViewById<View>(R.id.iv_delete).setOnClickListener(clickListener)

    }
}
