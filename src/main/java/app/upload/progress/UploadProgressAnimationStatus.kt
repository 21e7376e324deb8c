/*
 * Records an upload animation's start and completion times and success; both times default to -1.
 */
package app.upload.progress

data class UploadProgressAnimationStatus(
    @JvmField val startedRealTime: Long = -1L,
    var completedRealTime: Long = -1L,
    var success: Boolean = false
) {
}
