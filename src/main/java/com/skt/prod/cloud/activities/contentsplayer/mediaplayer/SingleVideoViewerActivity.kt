package com.skt.prod.cloud.activities.contentsplayer.mediaplayer

import android.app.Activity
import android.content.Intent
import app.media.cursor.source.ArrayListMediaCursor
import app.media.tile.OptionType
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.cloud.util.MemoryCache

/**
 * The viewer opened on one video only (an edited video, right after saving). It is the image and
 * video viewer over a one-item cursor, started for a result.
 */
class SingleVideoViewerActivity : ImageVideoViewerActivity() {

    companion object {
        fun startWithMedia(activity: Activity, mediaData: MediaData, requestCode: Int) {
            val list = ArrayList<MediaData>()
            list.add(mediaData)
            val intent = Intent(activity, SingleVideoViewerActivity::class.java)
            intent.putExtra("extra_media_transfer_key", MemoryCache.putWithExpiry(ArrayListMediaCursor(list), 2500L))
            intent.putExtra("media_menu_type", OptionType.EMPTY)
            intent.putExtra("init_data_index", 0)
            intent.putExtra("activity_animation_enabled", false)
            intent.putExtra("extra_page_code", "viewer.video.single")
            activity.startActivityForResult(intent, requestCode)
        }

        fun startWithFile(activity: Activity, fileData: FileData, requestCode: Int) {
            startWithMedia(activity, fileData.getMediaData(), requestCode)
        }
    }
}
