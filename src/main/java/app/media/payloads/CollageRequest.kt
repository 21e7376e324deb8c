/*
 * Gson payload that sends a CollageCreateRequest under the JSON key COLLAGE.
 */
package app.media.payloads

import app.story.model.CollageCreateRequest
import com.google.gson.annotations.SerializedName

class CollageRequest(@SerializedName("COLLAGE") val element: CollageCreateRequest)
