/*
 * Feed card for collages that sizes the collage canvas to the feed width and sets its inner and
 * outer border widths. It opens the item only once at least two images have loaded.
 */
package app.story.feed.viewholder

import android.view.View
import android.widget.Toast
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.story.collage.view.CollageImageView
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.CollageProperty
import app.base.AppContext
import app.startup.BaseCloudApplication
import app.toast.CloudToast
import e.a.a.b.a.support.DebouncedClickListener
import app.util.getScreenWidth

class CollageHolder(itemView: View) : FeedHolder<CollageProperty>(itemView) {

    val collageView = itemView.findViewById<CollageImageView>(R.id.collage_view)

    init {
        // 꼴라주 아이콘 적용
        iconView.setImageResource(R.drawable.icon_24_story_collage)

        // 이미지 크기 설정
        val screenWidth = getScreenWidth(CloudApplication.getInstance())
        val context = AppContext.getApplication<BaseCloudApplication>()
        // Uses the same width formula as AlbumHolder: screen width minus the horizontal item
        // margin.
        val width = screenWidth - context.resources.getDimensionPixelSize(R.dimen.story_feed_item_horizontal_margin)
        collageView.resetCanvas(width)

        // 라인 설정
        collageView.borderWidth = context.resources.getDimensionPixelSize(R.dimen.dp_4)
        collageView.outerBorderWidth = context.resources.getDimensionPixelSize(R.dimen.dp_5)

        collageView.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                // For example, a loadedImageCount of 1 shows the file-not-found toast instead of
                // opening the item.
                if (collageView.loadedImageCount < 2) { // 최소 두 장 이상의 이미지가 있을 때만 동작한다.
                    CloudToast.showResource(R.string.file_not_found_desc, Toast.LENGTH_SHORT)
                    return
                }

                itemClickListener.onDebouncedClick(v)
            }
        })

    }

}
