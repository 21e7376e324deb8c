/*
 * Reply to the copy-to-cloud call. Gson fills the ids from upper-case keys, and any key missing
 * from the JSON leaves its id at 0.
 */
package app.media.payloads

import com.google.gson.annotations.SerializedName

class CopyToCloudResponse {
    @SerializedName("DISK_ID")
    var diskId: Long = 0
    @SerializedName("PARENT_FOLDER_ID")
    var parentFolderId: Long = 0
    @SerializedName("FILE_ID")
    var fileId: Long = 0
}
