/*
 * Gson payload that reads a CollageProperty from the COLLAGE key; it stays null when the key is
 * absent.
 */
package app.media.payloads

import com.google.gson.annotations.SerializedName
import com.skt.prod.cloud.model.story.CollageProperty

class CollageResponse {
    @SerializedName("COLLAGE")
    var collage: CollageProperty? = null
}
