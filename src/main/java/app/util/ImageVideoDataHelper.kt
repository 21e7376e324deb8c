package app.util

import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import app.base.AppContext
import app.cloud.dao.FileDao
import app.cloud.dao.MediaDao
import app.cloud.files.api.TrashResults
import app.content.model.MediaCategory
import app.content.model.SyncedMediaItem
import app.content.model.PhotoMetadata
import app.story.download.FileUploader
import app.story.download.TransferFactory
import app.transfer.result.UploadResult
import app.transfer.task.TransferTask
import app.util2.Logger
import app.widget.FolderEvents
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.MediaData
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Saves an edited photo (or an edited video already written to a file) and puts it where the
 * original came from: a cloud folder, a shared folder, the hidden folder, or the phone's gallery.
 * Result codes: 0 success, 2 the edited file could not be written, anything else the upload's
 * error code.
 */
object ImageVideoDataHelper {
    private const val TAG = "ImageVideoDataHelper"

    /** Code for a file that could not be written or stored. */
    const val RESULT_SAVE_FAILED = 2

    private const val JPEG_QUALITY = 95

    /** A save into a folder: the stored file on success. */
    class SaveResult(val resultCode: Int, val file: FileData?)

    /** The gallery row of a saved photo, as the gallery orders and groups it. */
    class SavedMedia(
        val uniqueId: Long,
        val displayName: String?,
        /** Shooting time of the row, the gallery's sort key. */
        val maxLastModified: Long,
        /** duple_media_id of the row. */
        val duplicationKey: String
    )

    /** A save into the gallery: the new row, and the server folder it went to (-1 for none). */
    class MediaSaveResult(val resultCode: Int, val savedItem: SavedMedia?, val folderId: Long)

    /** A cloud file (favourites, folders, search): the edited copy goes into the same folder. */
    @JvmStatic
    fun saveAndUploadImage(bitmap: Bitmap, data: MediaData, metadata: PhotoMetadata, fileDao: FileDao, exifInfo: ExifInterface?): SaveResult {
        val file = writeJpeg(bitmap, metadata, exifInfo) ?: return SaveResult(RESULT_SAVE_FAILED, null)
        try {
            val parentId = parentFolderOf(data, metadata)
            val result = upload(TransferFactory.createDownload(file, parentId, metadata.filePath))
            return toSaveResult(result, file, parentId, 0L, fileDao)
        } finally {
            file.delete()
        }
    }

    /** A shared folder's file: uploaded into the same folder of the same shared folder. */
    @JvmStatic
    fun saveAndUploadFolderImage(bitmap: Bitmap, data: MediaData, metadata: PhotoMetadata, fileDao: FileDao, exifInfo: ExifInterface?): SaveResult {
        val file = writeJpeg(bitmap, metadata, exifInfo) ?: return SaveResult(RESULT_SAVE_FAILED, null)
        try {
            val parentId = parentFolderOf(data, metadata)
            val shareFolderId = data.cloudId
            val result = upload(TransferFactory.createShare(file, parentId, metadata.filePath, shareFolderId))
            return toSaveResult(result, file, parentId, shareFolderId, fileDao)
        } finally {
            file.delete()
        }
    }

    /** A hidden folder's file: uploaded with the hidden session's token into the hidden disk. */
    @JvmStatic
    fun saveAndUploadHiddenFolderImage(bitmap: Bitmap, data: MediaData, metadata: PhotoMetadata, fileDao: FileDao, exifInfo: ExifInterface?,
                                       token: String?, diskId: Long): SaveResult {
        if (token == null) {
            return SaveResult(RESULT_SAVE_FAILED, null)
        }
        val file = writeJpeg(bitmap, metadata, exifInfo) ?: return SaveResult(RESULT_SAVE_FAILED, null)
        try {
            val parentId = parentFolderOf(data, metadata)
            val result = upload(TransferFactory.createFileRequest(file, parentId, metadata.filePath, false, token, diskId))
            return toSaveResult(result, file, parentId, 0L, fileDao, 2)
        } finally {
            file.delete()
        }
    }

    /**
     * A gallery item: the edited photo is written as a new picture on the phone (beside the
     * original when there is one) and entered in the gallery. A photo with a server copy gets the
     * new picture uploaded into the server copy's folder as well (the root folder when it has
     * none).
     */
    @JvmStatic
    fun saveAndUploadMediaImage(bitmap: Bitmap, data: MediaData, mediaDao: MediaDao, metadata: PhotoMetadata,
                                preferenceManager: FolderEvents, folderApi: TrashResults, exifInfo: ExifInterface?): MediaSaveResult {
        val dir = data.localDirectory?.let { File(it) }
            ?: data.file?.parentFile
            ?: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val file = writeJpeg(bitmap, metadata, exifInfo, dir) ?: return MediaSaveResult(RESULT_SAVE_FAILED, null, -1L)

        val now = System.currentTimeMillis()
        val mediaStoreId = insertIntoMediaStore(file, now)

        val item = SyncedMediaItem(MediaCategory.IMAGE)
        item.localData.mediaStoreId = mediaStoreId
        item.localData.fileSize = file.length()
        item.localData.parentDirectory = file.parent
        item.localData.fileName = file.name
        item.localData.shootingYmdt = now
        item.localData.modifiedYmdt = file.lastModified()
        item.localData.file = file
        val db = mediaDao.writableDb
        if (!mediaDao.insertWithMerge(db, item, false)) {
            return MediaSaveResult(RESULT_SAVE_FAILED, null, -1L)
        }
        val row = if (mediaStoreId >= 0) mediaDao.getByLocalMediaStoreId(mediaStoreId) else null
        val savedItem = SavedMedia(
            row?.uniqueId ?: item.uniqueId,
            file.name,
            now,
            row?.dupleMediaId ?: item.dupleMediaId ?: ""
        )

        var folderId = -1L
        if (data.hasServerFile()) {
            folderId = if (data.folderId > 0) data.folderId
            else (preferenceManager as CloudPreferenceManager).getRootFolderId()
            val result = upload(TransferFactory.createDownload(file, folderId, null))
            if (result.first != 0) {
                return MediaSaveResult(result.first, savedItem, folderId)
            }
        }
        return MediaSaveResult(0, savedItem, folderId)
    }

    /**
     * An edited video already written to [file]: uploaded into the hidden folder the original
     * came from. [listener], when it is a FileUploader.UploadCallback, follows the upload.
     */
    @JvmStatic
    fun uploadFile(file: File, media: MediaData, fileDao: FileDao, token: String?, diskId: Long, listener: Any?): FileUploadOutcome {
        if (token == null || !file.exists()) {
            return FileUploadOutcome(RESULT_SAVE_FAILED, null)
        }
        val parentId = media.folderId
        val item = TransferFactory.createFileRequest(file, parentId, null, false, token, diskId)
        val result = upload(item, listener as? FileUploader.UploadCallback)
        if (result.first != 0) {
            return FileUploadOutcome(result.first, null)
        }
        val uploaded = result.second
        if (uploaded != null && uploaded.fileId > 0) {
            val stored = newFileEntry(2, parentId, uploaded.fileName ?: file.name)
            stored.fileId = uploaded.fileId
            stored.fileSize = if (uploaded.fileSize > 0) uploaded.fileSize else file.length()
            stored.encryptedYn = true
            stored.modifiedYmdt = System.currentTimeMillis()
            fileDao.insertFile(stored)
        }
        return FileUploadOutcome(0, file)
    }

    /** A file (subType 1) of the given category in the folder parentId. */
    private fun newFileEntry(category: Int, parentId: Long, name: String): FileData {
        val entry = FileData(category)
        entry.subType = 1
        entry.parentFolderId = parentId
        entry.fileName = name
        return entry
    }

    private fun parentFolderOf(data: MediaData, metadata: PhotoMetadata): Long =
        if (metadata.parentFolderId > 0) metadata.parentFolderId else data.folderId

    /** Runs one upload to its end on the uploader's thread: (code, result). */
    private fun upload(item: TransferTask, callback: FileUploader.UploadCallback? = null): Pair<Int, UploadResult?> {
        val uploader = FileUploader.UploaderHolder.INSTANCE
        if (callback == null) {
            val result = uploader.uploadBatch(listOf(item), -1L, -1L)
            return Pair(result.first ?: RESULT_SAVE_FAILED, result.second)
        }
        val task = uploader.UploadTask(listOf(item), callback, -1L, -1L)
        return try {
            task.executeOnExecutor(uploader.executor).get()
            Pair(task.resultCode, task.uploadResult)
        } catch (e: Exception) {
            Pair(RESULT_SAVE_FAILED, null)
        }
    }

    private fun toSaveResult(result: Pair<Int, UploadResult?>, file: File, parentId: Long, shareFolderId: Long, fileDao: FileDao,
                             category: Int = 1): SaveResult {
        if (result.first != 0) {
            return SaveResult(result.first, null)
        }
        val uploaded = result.second
        val stored = newFileEntry(category, parentId, uploaded?.fileName ?: file.name)
        stored.encryptedYn = category == 2
        if (shareFolderId > 0) {
            stored.shareFolderId = shareFolderId
            stored.sharedYn = true
        }
        stored.fileId = uploaded?.fileId ?: -1L
        stored.fileSize = if (uploaded != null && uploaded.fileSize > 0) uploaded.fileSize else file.length()
        stored.createdYmdt = System.currentTimeMillis()
        stored.modifiedYmdt = stored.createdYmdt
        if (stored.fileId > 0) {
            fileDao.insertFile(stored)
        }
        return SaveResult(0, stored)
    }

    /**
     * Writes the bitmap as JPEG under a new name derived from the original's (name_edit_time.jpg)
     * into [dir] (the cache by default), with the original's EXIF data and an upright orientation.
     */
    private fun writeJpeg(bitmap: Bitmap, metadata: PhotoMetadata, exifInfo: ExifInterface?,
                          dir: File = AppContext.getInstance().cacheDir): File? {
        val baseName = (metadata.fileName ?: "photo").substringBeforeLast('.')
        val file = File(dir, baseName + "_edit_" + System.currentTimeMillis() + ".jpg")
        try {
            FileOutputStream(file).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                    file.delete()
                    return null
                }
            }
            copyExif(exifInfo, file, bitmap)
            return file
        } catch (e: IOException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "failed to write the edited image", e)
            }
            file.delete()
            return null
        }
    }

    private val EXIF_TAGS = arrayOf(
        ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
        ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_FOCAL_LENGTH,
        ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_FLASH,
        ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
        ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
        ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP
    )

    private fun copyExif(source: ExifInterface?, file: File, bitmap: Bitmap) {
        try {
            val target = ExifInterface(file.absolutePath)
            if (source != null) {
                for (tag in EXIF_TAGS) {
                    source.getAttribute(tag)?.let { target.setAttribute(tag, it) }
                }
            }
            // The bitmap is drawn upright, with its own size.
            target.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL.toString())
            target.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, bitmap.width.toString())
            target.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, bitmap.height.toString())
            target.saveAttributes()
        } catch (e: IOException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "failed to copy exif", e)
            }
        }
    }

    /** Enters the picture in the phone's media store; its id, or -1. */
    private fun insertIntoMediaStore(file: File, now: Long): Long {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATA, file.absolutePath)
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.Media.DATE_TAKEN, now)
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000)
        values.put(MediaStore.Images.Media.SIZE, file.length())
        return try {
            val uri = AppContext.getInstance().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri != null) ContentUris.parseId(uri) else -1L
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "failed to enter the picture in the media store", e)
            }
            -1L
        }
    }
}
