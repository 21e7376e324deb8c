/*
 * Cuts a chosen time range out of a video, re-encodes it, and then either registers the result as
 * a new gallery item or holds it for a hidden-folder question. onDurationSelected runs the encode
 * as a background task stored in encodeJob. It tries encoding strategies in a fixed order and
 * reports progress and completion to the view held by viewRef. When the source comes from the
 * hidden folder, the result is kept in outputFile and the view asks whether to upload it;
 * declining copies the file into DCIM through copyEditedFileToGallery. Files that reach the media
 * database are read back and handed to the view through the main handler.
 */
package app.player.controls

import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.util.Log
import app.cloud.dao.FileDao
import app.cloud.dao.MediaDao
import app.db.columns.FileColumns
import app.imageviewer.ListType
import app.story.download.FileUploader
import app.story.editor.BaseVideoDurationSelectPresenter
import app.story.editor.ClipEditorView
import app.transfer.mapping.BasicEncodingStrategy
import app.transfer.mapping.CodecRegistry
import app.transfer.mapping.EncodingStrategy
import app.transfer.mapping.FallbackEncodingStrategy
import app.transfer.mapping.KeepSizeAvcAacStrategy
import app.transfer.mapping.TexturePlayer
import app.transfer.mapping.VideoEncoder
import app.util.CloudFileUtils
import app.util.Utilities
import app.util2.CommonUtils
import app.util2.FileUtils as FileIoUtils
import app.util3.FileUtils
import app.media.server.sync.LocalMediaDBBuilder
import app.util2.Logger
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.GalleryMediaData
import com.skt.prod.cloud.model.MediaData
import image.listener.ImageListener
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.util.Locale
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean

/**
 * hiddenFolderEnabled, together with the source's list type, decides whether output goes to
 * DCIM/Camera or next to the source; the two DAOs serve the media-db insert and the lookup that
 * follows it.
 */
class EditUploadController(
    private val hiddenFolderEnabled: Boolean,
    private val mediaDAO: MediaDao,
    val fileDAO: FileDao,
    private val hiddenFolderManager: ImageListener
) : BaseVideoDurationSelectPresenter<PlayerEvents>(), PlayerEventsBase, HiddenVideoPresenter {
    /**
     * Assigned by setOutputFile on the main thread after a hidden-folder source has been encoded;
     * rejectEditedFile, clearTempOutput and editedFile read it.
     */
    private var outputFile: File? = null
    /**
     * rejectEditedFile cancels the FileUploader upload only when this is true, and getAndSet
     * clears it in the same step, so the cancel happens at most once per active period.
     */
    val encodingActive = AtomicBoolean(false)

    /**
     * Cancelling this task with interruption sends the encoder into the InterruptedException path,
     * which deletes the partial output.
     */
    private var encodeJob: Future<Unit>? = null

    /** The upload of the edited file into the hidden folder (UploadTask), while it runs. */
    var uploadJob: Future<Unit>? = null

    /** The media the edit started from. */
    var originMediaData: MediaData? = null

    /** The edited file waiting for the hidden-folder question, or null. */
    val editedFile: File?
        get() = outputFile

    /** Keeps the edited file in the gallery instead of the hidden folder. */
    fun saveEditedFile(file: File) {
        copyEditedFileToGallery(file)
    }

    /**
     * A zero minimum puts no lower limit on the selection, while the maximum is the media's full
     * duration.
     */
    override fun getMinSelectionDuration(): Long = 0

    override fun isPlayerReady(): Boolean = false

    override fun getMaxSelectionDuration(): Long = mediaDurationMs

    /**
     * Any change to the selected range moves the preview back to the start.
     */
    override fun onDurationChanged() {
        viewRef.get()?.seekTo(0)
    }

    fun getHiddenFolderManager(): ImageListener = hiddenFolderManager

    override fun isValidPath(filePath: String): Boolean {
        return CodecRegistry.instance.isValidMediaFile(filePath)
    }

    /**
     * Cancelling with true interrupts the worker thread, and clearing the field makes a second
     * call do nothing.
     */
    fun cancelEncoding() {
        encodeJob?.cancel(true)
        encodeJob = null
    }

    /**
     * Called when the user declines the hidden-folder upload. It stops any encode, cancels an
     * upload marked active, and moves an existing edited file into the gallery; a missing file is
     * only logged.
     */
    fun rejectEditedFile() {
        cancelEncoding()

        if (encodingActive.getAndSet(false)) {
            FileUploader.UploaderHolder.INSTANCE.cancelUpload()
        }
        val t = outputFile
        if (t != null && t.exists()) {
            copyEditedFileToGallery(t)
            return
        }
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.error(
                TAG,
                "[onRejectUploadEditedFileToHidden] invalid output video path : ${t?.path}"
            )
        }
    }

    // Copies the edited file into DCIM, registers it in the media db and removes the source file once the copy succeeds.
    private fun copyEditedFileToGallery(editedFile: File) {
        // The blocking progress shown here is paired with the view's stop() in the finally block,
        // which runs on success and on both early returns.
        viewRef.get()?.showBlockingProgress()
        doAsync {
            var copied = false
            try {
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                // mkdir creates only the last directory level, so this depends on the public
                // storage root already existing.
                if (!dir.exists() && !dir.mkdir()) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error(
                            TAG,
                            "[onRejectUploadEditedFileToHidden] Failed to make out dir : ${dir.path}"
                        )
                    }
                    return@doAsync
                }
                // truncateFileName runs on the DCIM target before the copy, and the copy writes to
                // whatever path it returns.
                val dst = CloudFileUtils.truncateFileName(File(dir, editedFile.name), true)
                if (!FileIoUtils.copyFile(editedFile.path, dst.path)) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error(
                            TAG,
                            "[onRejectUploadEditedFileToHidden] Failed to file copy : ${editedFile.path} -> ${dst.path}"
                        )
                    }
                    return@doAsync
                }
                copied = true
                // The shooting time passed here is 0, whereas onDurationSelected passes the
                // source's shooting time.
                insertIntoMediaDb(dst, 0L)
            } finally {
                // The source is deleted only after a successful copy, so a failed copy leaves the
                // edited file in place; if insertIntoMediaDb throws after the copy, the source is
                // still deleted.
                if (copied) FileIoUtils.deleteFile(editedFile.path)
                uiThread {
                    viewRef.get()?.stop()
                }
            }
        }
    }

    override fun initSelection(position: Long, mediaController: PlayerEvents?) {
        // The controller is ignored, and the selection always starts from position 0.
        updateCurrentSelectDuration(0L, position)
    }


    override fun onSeekPreview(progress: Long) {
        // The complete button is enabled once progress reaches 100.
        viewRef.get()?.setCompleteEnabled(progress >= 100)
    }

    override fun onBackPressed() {
        val p = viewRef.get()
        // With no view, or once storage permission is granted, the default back handling runs;
        // otherwise storage permission is requested.
        if (p == null || p.hasStoragePermission()) {
            super.onBackPressed()
        } else {
            p.requestStoragePermission()
        }

    }

    /**
     * The parent cleanup runs first. The deletion of outputFile happens later on a background
     * task, which reads the field when it runs.
     */
    override fun clearTempOutput() {
        super.clearTempOutput()
        doAsync {
            outputFile?.let { FileIoUtils.deleteFile(it.path) }
        }
    }


    override fun onDurationSelected(
        startMs: Long, endMs: Long, selectedVideoPath: String,
        originMediaData: MediaData, player: TexturePlayer
    ) {
        // Any earlier encode is interrupted before the new task replaces it in encodeJob.
        cancelEncoding()
        this.originMediaData = originMediaData
        viewRef.get()?.onReady()
        encodeJob =
            doAsync {
                var outputFilePath: File? = null
                var lastException: Exception? = null
                try {
                    val context = CloudApplication.getInstance().applicationContext
                    val baseName = FileUtils.removeExtension(FileUtils.getFileName(selectedVideoPath))
                    // the encoder needs room for at least twice the source size
                    if (Utilities.getExternalFilesFreeSpace() <= File(selectedVideoPath).length() * 2) {
                        // For example, a 300 MB source needs more than 600 MB free; otherwise the
                        // controls come back, nothing is encoded, and the finally block reports
                        // completion without a failure message.
                        uiThread {
                            viewRef.get()?.showControls()
                        }
                        return@doAsync
                    }

                    // A non-hidden source with the hidden-folder feature on is written to
                    // DCIM/Camera; otherwise the output goes next to the source. In both cases the
                    // name comes from the source's base name plus the _edited_ marker through
                    // makeFileName.
                    val out = if (hiddenFolderEnabled && originMediaData.listType != ListType.HIDDEN_FOLDER) {
                        val outDir = File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                            "Camera"
                        )
                        if (!outDir.exists() && !outDir.mkdir()) {
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.error(TAG, "Failed to make out dir : ${outDir.path}")
                            }
                            // This return comes before outputFilePath is set, so no file is
                            // deleted, and the view gets completion without a failure message.
                            return@doAsync
                        }

                        File(outDir, CloudFileUtils.makeFileName("$baseName.mp4", "_edited_"))
                    } else {
                        val outDir = File(selectedVideoPath).parentFile

                        File(outDir, CloudFileUtils.makeFileName("$baseName.mp4", "_edited_"))
                    }
                    outputFilePath = out
                    // The two KeepSizeAvcAacStrategy variants come first, then the fallback, with
                    // BasicEncodingStrategy last. Each attempt opens a fresh descriptor because
                    // use closes the previous one after its attempt.
                    val strategies = arrayOf<EncodingStrategy>(
                        KeepSizeAvcAacStrategy(false),
                        KeepSizeAvcAacStrategy(true),
                        FallbackEncodingStrategy(),
                        BasicEncodingStrategy()
                    )
                    var selectedStrategy: EncodingStrategy? = null
                    // try the strategies in order until one encodes successfully
                    for (strategy in strategies) {
                        val fd = context.contentResolver.openFileDescriptor(
                            Uri.fromFile(
                                File(selectedVideoPath)
                            ), "r"
                        )
                        // A null descriptor skips this strategy; if every attempt gets null,
                        // selectedStrategy stays null and the exception below is thrown.
                        if (fd == null) {
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.error(TAG, "[onConfirmDuration] descriptor is null!!")
                            }
                            continue
                        }

                        val encoded = fd.use { pfd ->
                            try {
                                VideoEncoder().apply {
                                    fileDescriptor = pfd.fileDescriptor
                                    // p is a fraction, so 0.5 seeks the view to 50; the view is
                                    // looked up on each callback, so a view that has gone away
                                    // simply gets no updates.
                                    progressListener = { p ->
                                        viewRef.get()?.seekTo((100 * p).toInt())
                                    }

                                    encode(out.path, strategy, startMs, endMs)
                                }
                                true
                            } catch (e: InterruptedException) {
                                throw InterruptedException(e.message)
                            } catch (e: Exception) {
                                if (Logger.isLoggable(Log.ERROR)) {
                                    Logger.error(
                                        TAG,
                                        "[onConfirmDuration] failed to encode",
                                        e
                                    )
                                }
                                false
                            }
                        }
                        if (encoded) {
                            selectedStrategy = strategy
                            break
                        }
                    }

                    // With no working strategy, the generic handler deletes the output and the
                    // view shows the edit-failed message.
                    if (selectedStrategy == null) throw RuntimeException("Failed to find encoding strategy")
                    // A hidden-folder source waits for the user's upload decision; any other
                    // source is registered in the media db with its shooting time.
                    if (originMediaData.listType == ListType.HIDDEN_FOLDER) {
                        setOutputFile(out)
                    } else {
                        insertIntoMediaDb(out, originMediaData.shootingTime.time)

                    }
                } catch (e: InterruptedException) {
                    // Cancellation is passed to the view without logging, and the partial output
                    // file is deleted.
                    outputFilePath?.let { FileIoUtils.deleteFile(it.path) }
                    lastException = e
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error(TAG, "Failed to encode : ${e.message}", e)
                    }
                    outputFilePath?.let { FileIoUtils.deleteFile(it.path) }
                    lastException = e
                } finally {
                    // The view is always told the encode is over, but showEditFailed appears only
                    // for errors other than interruption, so a cancel ends quietly.
                    uiThread {
                        viewRef.get()?.let { view ->
                            view.onCompletion()
                            if (lastException != null && lastException !is InterruptedException) view.showEditFailed()
                        }
                    }
                }
            }
    }

    /**
     * Posting to the main handler keeps writes to outputFile on the main thread, and the dialog
     * opens only after the field is set, so the answer can find the file.
     */
    private fun setOutputFile(out: File?) {
        CloudApplication.getInstance().mainHandler.post {
            outputFile = out
            viewRef.get()?.showUploadToHiddenDialog()
        }
    }


    /**
     * Runs on the calling background thread; only the final loadMedia is posted to the main
     * thread.
     */
    private fun insertIntoMediaDb(out: File, shootingTime: Long) {
        val mediaItem = LocalMediaDBBuilder(mediaDAO).insertMediaToMediaStoreAndDb(out, shootingTime)
        // A null result means the file was not added, so nothing is shown.
        if (mediaItem == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "Failed to decode file to media db")
            }
            return
        }

        val readableDb = mediaDAO.readableDb
        var cursor: Cursor? = null
        val newItem = try {
            // Locale.US keeps the number in ASCII digits; for example, id 42 gives unique_id=42.
            val where = String.format(
                Locale.US,
                "%s=%d",
                "unique_id",
                mediaItem.uniqueId
            )
            cursor = MediaDao.queryMedia(
                readableDb, FileColumns.columns,
                where, null, null, null, "1"
            )

            // A missing cursor or an empty result both leave newItem null and end in the log
            // below.
            if (cursor == null || !cursor.moveToFirst()) {
                null
            } else {
                GalleryMediaData.fromCursor(cursor, -1)
            }

        } catch (e: Exception) {
            // a failed lookup is reported below as missing media data
            null

        } finally {
            // cursor is still null here if queryMedia threw before returning.
            CommonUtils.closeQuietly(cursor)
        }
        if (newItem == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "Failed to get media data by ${mediaItem.uniqueId}")
            }
            return
        }
        CloudApplication.getInstance().mainHandler.post {
            viewRef.get()?.loadMedia(newItem)
        }
    }



    companion object {
        private const val TAG = "VideoEditPresenter"

        /** The hidden-folder upload of the edited file is over without a result to show. */
        fun notifyMoveFinished(presenter: EditUploadController) {
            // Clearing the flag first means a later rejectEditedFile no longer cancels an upload.
            presenter.encodingActive.set(false)
            presenter.viewRef.get()?.onCompletion()
        }
    }

}
