/*
 * Gson target for a disk's id, name, capacity and usage; missing keys keep zero or null.
 */
package app.story.model

import com.google.gson.annotations.SerializedName

class DiskInfo {
    @SerializedName("DISK_ID")
    var diskId: Long = 0

    @SerializedName("NAME")
    var name: String? = null

    @SerializedName("CAPACITY")
    var capacity: Long = 0L

    @SerializedName("USAGE")
    var usage: Long = 0L
}
