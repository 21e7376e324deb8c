/*
 * Gson-mapped file reference: a URI and a numeric file ID, which default to null and 0.
 */
package app.content.model

import com.google.gson.annotations.SerializedName

class FileInfo {
    @SerializedName("URI")
    var uri: String? = null

    @SerializedName("FILE_ID")
    var fileId: Long = 0
}
