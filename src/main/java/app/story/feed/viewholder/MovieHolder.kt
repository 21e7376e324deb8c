/*
 * Feed card for movies that opens the item only when the movie is complete. It shows a
 * running-time label with a shadow and can switch to the missing-image view.
 */
package app.story.feed.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.MovieProperty
import e.a.a.b.a.support.DebouncedClickListener
import app.util.TimeUtils

class MovieHolder(itemView: View) : FeedHolder<MovieProperty>(itemView) {

    val thumbnail = itemView.findViewById<ImageView>(R.id.iv_movie)
    val missingImageView = itemView.findViewById<ImageView>(R.id.iv_missing_img)
    val runningTimeView = itemView.findViewById<TextView>(R.id.tv_running_time)

    init {
        // 무비 아이콘 적용
        iconView.setImageResource(R.drawable.icon_24_story_movie)

        // 클릭 리스너 적용
        thumbnail.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                // Taps on movies in any other status are ignored.
                if (property?.status === MovieProperty.Status.COMPLETE) {
                    itemClickListener.onDebouncedClick(v)
                }
            }
        })

        runningTimeView.setShadowLayer(3f, 0f, 0f, ContextCompat.getColor(CloudApplication.getInstance(), R.color.black_opacity_25))
    }

    fun setRunningTimeVisible(visible: Boolean) {
        if (visible) {
            runningTimeView.visibility = View.VISIBLE
            property?.let {
                // Duration is divided by 1000 before formatting, so 95000 becomes 95. With no
                // property, the label is made visible but keeps its previous text.
                runningTimeView.text = TimeUtils.formatDuration(((it.duration / 1000).toInt()))
            }
        } else {
            runningTimeView.visibility = View.GONE
        }
    }

    fun clearThumbnail() {
        thumbnail.setImageBitmap(null)
        missingImageView.visibility = View.VISIBLE
    }
}
