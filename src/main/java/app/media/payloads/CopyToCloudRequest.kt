/*
 * Request body for the copy-to-cloud call, carrying the target disk id and the target parent
 * folder id.
 */
package app.media.payloads

import com.google.gson.annotations.SerializedName

class CopyToCloudRequest(@SerializedName("DISK_ID") val diskId: Long,
                         @SerializedName("TARGET_PARENT_FOLDER_ID") val targetParentFolderId: Long)
