/*
 * Feed card for album items: it sizes the album image to the feed width at a 3:2 ratio, hides the
 * inherited save button and forwards image taps to FeedHolder's shared item click listener.
 */
package app.story.feed.viewholder

import android.view.View
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.story.album.view.AlbumImageView
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.AlbumProperty
import e.a.a.b.a.support.DebouncedClickListener
import app.util.getScreenWidth

class AlbumHolder(itemView: View) : FeedHolder<AlbumProperty>(itemView) {

    val thumbnail = itemView.findViewById<AlbumImageView>(R.id.iv_album_image)

    init {
        // 이미지 크기 설정
        val context = CloudApplication.getInstance().applicationContext
        // Width is the screen width minus the horizontal item margin, and height is two thirds of
        // it; for example, 1080 - 48 = 1032 px wide gives 1032 * 2 / 3 = 688 px high, with integer
        // division dropping any remainder.
        val width = getScreenWidth(context) - context.resources.getDimensionPixelSize(R.dimen.story_feed_item_horizontal_margin)
        thumbnail.resetBuffer(width, width * 2 / 3)

        // 저장 기능 없음
        saveButton.visibility = View.GONE

        // 클릭 리스너 적용
        thumbnail.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                itemClickListener.onDebouncedClick(v)
            }
        })
    }

}
