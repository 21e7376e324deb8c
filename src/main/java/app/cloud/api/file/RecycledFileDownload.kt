/*
 * Describes a ranged download of one recycler item. The URL is the folder storage URL with path
 * appended, and localFilePath is handed to the base task as the body.
 */
package app.cloud.api.file

import app.api.request.RangeTransferTask
import app.cloud.network.NetworkType
import e.a.a.a.config.AppConfig
import java.util.HashMap

class RecycledFileDownload(
    private val diskId: Long,
    path: String,
    private val trashId: Long,
    private val localFilePath: String
) :
    RangeTransferTask(AppConfig.getFolderStorageUrl() + path, "Fennedex", "recycler", "Download",
        false,
        NetworkType.ANY,
        null) {
    override fun getBody(): String {
        return localFilePath
    }

    override fun getConnectTimeout(): Long {
        return 0
    }

    override fun getReadTimeout(): Long {
        return 0
    }

    override fun getParams(): HashMap<String, String> {
        val result = HashMap<String, String>()
        // The trash and disk ids are sent as decimal strings in a new map on each call.
        result["X-TRASH_ID"] = trashId.toString()
        result["X-DISK_ID"] = diskId.toString()
        return result
    }
}
