package album.data

import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.AlbumProperty
import com.skt.prod.lib.stat.StatManager

/**
 * Records that an album's edit was completed, as a stat event of the album screen carrying the
 * album's card id.
 */
object AlbumEditRecorder {
    @JvmStatic
    fun record(property: AlbumProperty) {
        (CloudApplication.getInstance().statApi() as StatManager)
            .logEvent("story.album", "edit.complete", "tap", null, property.cardId.toString())
    }
}
