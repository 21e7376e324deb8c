/*
 * Gson-mapped file description with title, file name, maximum download count and duration, each
 * read from or written to an upper-case key.
 */
package app.media.payloads

import com.google.gson.annotations.SerializedName

class FileInfo(
    @SerializedName("TITLE") val title: String,
    @SerializedName("FILE_NAME") val fileName: String,
    @SerializedName("MAX_DOWNLOAD_CNT") val maxDownloadCount: Int,
    @SerializedName("DURATION") val duration: Int)
