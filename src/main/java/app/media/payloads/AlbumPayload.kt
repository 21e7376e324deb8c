/*
 * Gson wrapper that serializes a CreateAlbumRequest under the ALBUM key.
 */
package app.media.payloads

import app.story.model.CreateAlbumRequest
import com.google.gson.annotations.SerializedName

class AlbumPayload(
		@SerializedName("ALBUM") val album: CreateAlbumRequest
)
