package app.media.payloads

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to sharing an album as a link: the link, and for each setting of the
 * request (FileInfo) whether the server changed it ("Y") from what was asked.
 */
class ShareAlbumResponse(
    @SerializedName("LINK") var link: String? = null,
    @SerializedName("TITLE_MODIFIED_YN") var titleModifiedYn: String? = null,
    @SerializedName("FILE_NAME_MODIFIED_YN") var fileNameModifiedYn: String? = null,
    @SerializedName("MAX_DOWNLOAD_CNT_MODIFIED_YN") var countModifiedYn: String? = null,
    @SerializedName("DURATION_MODIFIED_YN") var durationModifiedYn: String? = null
)
