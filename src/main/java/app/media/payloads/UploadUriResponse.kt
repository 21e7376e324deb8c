package app.media.payloads

import com.google.gson.annotations.SerializedName

/**
 * Encapsulates an upload URI from the API response
 * @param uploadUri URI for uploading media
 */
class UploadUriResponse(
    @SerializedName("UPLOAD_URI") var uploadUri: String? = null
)
