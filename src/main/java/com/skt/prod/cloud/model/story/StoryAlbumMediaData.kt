/*
 * Adapts a story album entry, held in an AlbumDesc, to the MediaData interface so viewers can
 * treat it as a cloud-only still image. Most getters read AlbumDesc fields or return fixed
 * constants. The only mutable state is the enabled flag and a cached MediaTime, which is parsed
 * from albumDesc.sortedYmdt on first need and then shared by getPlayTime, getMediaTime and
 * toFileData. Instances travel through Parcelable, where the Parcel constructor must read fields
 * in exactly the order writeToParcel writes them.
 */
package com.skt.prod.cloud.model.story

import android.os.Parcel
import android.os.Parcelable
import app.di.activities.AppComponent
import app.content.model.MediaCategory as FileType
import app.image.source.ThumbnailSource
import app.cloud.files.api.CloudFileApiClient
import app.api.request.OperationResult
import app.imageviewer.ListType
import app.util.TimeUtils
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.cloud.model.MediaTime
import java.io.File

/**
 * albumDesc supplies most values the getters return, and mediaId is the first argument
 * requestDownload sends.
 */
class StoryAlbumMediaData(
    @JvmField
    val albumDesc: AlbumDesc,
    @JvmField
    val fileSize: Long,
    @JvmField
    val createTime: String,
    @JvmField
    val mediaId: Long,
    @JvmField
    val shared: Boolean,
    @JvmField
    var enabled: Boolean = true
): MediaData {

    /**
     * Cache behind getOrCreateMediaTime; it stays null until first parsed, or after a parcel
     * restore that stored -1.
     */
    @JvmField var mediaTime : MediaTime? = null

    /**
     * Reads albumDesc, fileSize, createTime, mediaId and the shared byte in writeToParcel's order,
     * so a reorder on one side shifts every later field. The !! makes a null albumDesc or
     * createTime throw NullPointerException. enabled is not in the parcel, so a restored object
     * starts with true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(AlbumDesc::class.java.classLoader)!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readByte() != 0.toByte()) {
        // A stored 5000 restores MediaTime(5000), while -1 (or any negative value) leaves the
        // cache null, so the time is parsed again on demand.
        mediaTime = parcel.readLong().let { if (it < 0) null else MediaTime(it) }
    }

    /**
     * Android finds the creator through the static CREATOR field that this named companion
     * produces.
     */
    companion object CREATOR : Parcelable.Creator<StoryAlbumMediaData> {
        override fun createFromParcel(parcel: Parcel): StoryAlbumMediaData {
            return StoryAlbumMediaData(parcel)
        }

        override fun newArray(size: Int): Array<StoryAlbumMediaData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns the parsed sortedYmdt timestamp, not albumDesc.duration; getPlaytime returns the
     * duration.
     */
    fun getPlayTime(): Long {
        return getOrCreateMediaTime().time
    }

    fun getMediaTime(): MediaTime {
        return getOrCreateMediaTime()
    }

    fun getThumbnailLoadOrder(): ThumbnailSource.ThumbnailPolicy {
        return ThumbnailSource.ThumbnailPolicy.LOCAL_THUMBNAIL_FIRST
    }

    fun getName(): String? {
        return albumDesc.objectUri
    }

    fun getOriginalUrl(): String? {
        return albumDesc.objectUri
    }

    override fun getCategory(): FileType {
        return FileType.fromCode(albumDesc.fileType)
    }

    fun isShared(): Boolean {
        return shared
    }

    fun setHidden(hidden: Boolean) {

    }

    fun setSelected(selected: Boolean) {

    }

    override fun getFileSize(): Long {
        return albumDesc.fileId
    }

    fun getFileHash(): String {
        return albumDesc.fileName
    }

    fun getFileKey(): String {
        return albumDesc.fileName
    }

    /**
     * On the first call, TimeUtils.parseTimeMillis parses albumDesc.sortedYmdt and the result is
     * stored, so later calls reuse that one MediaTime.
     */
    fun getOrCreateMediaTime(): MediaTime {
        return mediaTime ?: MediaTime(TimeUtils.parseTimeMillis(albumDesc.sortedYmdt)).also {
            mediaTime = it
        }
    }

    fun getFileUrl(): String {
        return albumDesc.fileName
    }

    fun getSubtitle(): String? {
        return null
    }

    fun getDescription(): String? {
        return null
    }

    fun getViewerType(): ListType {
        return ListType.STORY_ALBUM_IMAGE_VIEWER
    }

    fun getExtraId(): Long {
        return 0L
    }

    fun isEditable(): Boolean {
        return false
    }

    fun isDeleted(): Boolean {
        return false
    }

    fun getLastModified(): Long {
        return 0L
    }

    override fun getRotation(): Int {
        return 0
    }

    override fun isCloudFile(): Boolean {
        return true
    }

    fun isShareable(): Boolean {
        return true
    }

    override fun getLocalFile(): File? {
        return null
    }

    fun getBitrate(): Long {
        return 0
    }

    fun getWidth(): Long {
        return 0L
    }

    /**
     * The album's card id: AlbumActivity passes it as the second constructor argument, fileSize.
     */
    override fun getAlbumId(): Long {
        return fileSize
    }

    fun getOrientation(): Int {
        return 0
    }

    override fun getSourceType(): MediaData.SourceType {
        return MediaData.SourceType.CLOUD
    }

    fun isVideo(): Boolean {
        return false
    }

    fun getMediaTypeCode(): Int {
        return 13
    }

    fun getMediaSource(): MediaData.SourceType {
        return MediaData.SourceType.CLOUD
    }

    fun getCreatedAtEpoch(): Long {
        return 0L
    }

    override fun isRemote(): Boolean {
        return false
    }

    fun isPinned(): Boolean {
        return false
    }

    fun isTrashed(): Boolean {
        return false
    }

    fun getSortKey(): Long {
        return 0L
    }

    fun getStartOffset(): Long {
        return 0L
    }

    fun getEndOffset(): Long {
        return 0L
    }

    fun getRank(): Int {
        return 0
    }

    override fun getLocalPath(): String? {
        return null
    }

    override fun isDownloadable(): Boolean {
        return false
    }

    fun getFileType(): FileType {
        return FileType.fromCode(albumDesc.fileType)
    }

    fun getSizeBytes(): Long {
        return albumDesc.fileId
    }

    /**
     * Reaches the API client through casts of the application's preferences to AppComponent and of
     * its appConfig to CloudFileApiClient; either cast throws ClassCastException on a mismatch.
     */
    fun requestDownload(uri: String, filePath: String): OperationResult? {
        val application = CloudApplication.getInstance()
        val config = (application.preferences as AppComponent).appConfig
        return (config as CloudFileApiClient).uploadLocalFile(mediaId, uri, albumDesc.fileId, filePath, 0L, null, 0L, 0L, null)
    }

    /**
     * fileSize is forced to 0 and both timestamps take the cached media time. The motion photo
     * range becomes start plus length, e.g. start 1200 and end 4700 give a length of 3500.
     */
    override fun toFileData(): FileData {
        val file = FileData()
        file.fileStatus = 1
        file.fileId = albumDesc.fileId
        file.fileSize = 0
        file.downloadUri = albumDesc.objectUri
        file.thumbnailUri = albumDesc.thumbnailUri
        file.subType = 1
        file.createdYmdt = getOrCreateMediaTime().time
        file.modifiedYmdt = getOrCreateMediaTime().time
        file.fileName = albumDesc.fileName
        file.category = albumDesc.fileType
        file.motionPhotoStartOffset = albumDesc.motionPhotoStart
        file.motionPhotoLength = albumDesc.motionPhotoEnd - albumDesc.motionPhotoStart
        return file
    }

    /**
     * True only when both bounds are positive, so a range starting at 0 makes isMotionPhoto false.
     */
    fun hasSize(): Boolean {
        return albumDesc.motionPhotoStart > 0 && albumDesc.motionPhotoEnd > 0
    }

    override fun getUniqueId(): Long {
        return albumDesc.fileId
    }

    override fun isGif(): Boolean {
        return false
    }

    override fun isMotionPhoto(): Boolean {
        return hasSize()
    }

    override fun getPlaytime(): Long {
        return albumDesc.duration
    }

    override fun isHidden(): Boolean {
        return false
    }

    override fun isCloudOnly(): Boolean {
        return true
    }

    override fun setFavorite(value: Boolean?) {

    }

    override fun getFile(): File? {
        return null
    }

    override fun getThumbnailUri(): String? {
        return albumDesc.thumbnailUri
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The media time goes last, with -1 meaning no cached value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(albumDesc, flags)
        parcel.writeLong(fileSize)
        parcel.writeString(createTime)
        parcel.writeLong(mediaId)
        parcel.writeByte(if (shared) 1 else 0)
        parcel.writeLong(mediaTime?.time ?: -1L)
    }
}
