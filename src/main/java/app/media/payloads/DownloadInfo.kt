package app.media.payloads

import com.google.gson.annotations.SerializedName

/**
 * Download URI information for a media item
 * @param diskId Disk identifier
 * @param downloadUri Download URI for the item
 * @param height Video height
 * @param videoBitrate Video bitrate
 * @param audioBitrate Audio bitrate
 * @param startOffset Start offset
 * @param endOffset End offset
 */
class DownloadInfo(
    @SerializedName("DISK_ID") val diskId: Long,
    @SerializedName("DOWNLOAD_URI") val downloadUri: String,
    @SerializedName("HEIGHT") val height: Int,
    @SerializedName("VIDEO_BITRATE") val videoBitrate: Int,
    @SerializedName("AUDIO_BITRATE") val audioBitrate: Int,
    @SerializedName("START_OFFSET") val startOffset: Long?,
    @SerializedName("END_OFFSET") val endOffset: Long?
)
