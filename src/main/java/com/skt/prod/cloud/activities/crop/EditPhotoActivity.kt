/*
 * Shows a gallery photo for rotating, cropping to a fixed ratio or applying a filter, then saves
 * the edited bitmap through one of four storage helpers and finishes with a result intent.
 * onCreate wires each view to small listener objects that are handed this activity, and starts
 * LoadBitmapAction in the background behind a blocking view. The edited and cropChanged flags are
 * the shared state: updateButtons turns them into the complete button's enabled state,
 * onBackPressed uses them to decide whether to ask before leaving, and a configuration change
 * clears them. save() runs SaveBitmapAction as a cancellable Future, and the saveTo* methods do
 * their storage work on the calling thread before posting the outcome to the UI thread.
 */
package com.skt.prod.cloud.activities.crop

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.AngleSelector
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.GalleryMediaData
import com.skt.prod.cloud.model.MediaData
import app.widget.FolderEvents
import image.listener.ImageListener
import app.image.loader.cache.ImageLoader
import app.network.NetworkStatusManager
import app.story.download.FileUploader.UploaderHolder
import app.content.model.PhotoMetadata
import app.content.model.MediaCategory
import app.image.source.LocalThumbnailSource
import app.image.source.ThumbnailSource
import app.animation.BitmapData
import app.cloud.dao.FileDao
import app.cloud.dao.MediaDao
import app.cloud.files.api.TrashResults
import app.base.activity.ToolbarBaseActivity
import app.crop.switchmaps.ActivityRectCallback
import app.crop.switchmaps.AngleSelectorListener
import app.crop.switchmaps.CropView
import app.crop.switchmaps.FilterSelectListener
import app.crop.switchmaps.FinishOnClickListener
import app.crop.switchmaps.LoadBitmapAction
import app.crop.switchmaps.RotateClickListener
import unnamed.EditPhotoClickListener
import app.crop.switchmaps.SaveBitmapAction
import app.imageviewer.ListType as FolderType
import app.collage.picker.FilterAdapter
import app.ui.dialog.CheckOptionBottomSheetDialog
import app.ui.dialog.CloudDialog
import app.toast.CloudToast
import app.util.CloudUtils
import app.util.ImageVideoDataHelper
import app.util.Utilities
import app.util2.Logger
import app.util3.TaskRegistry
import java.util.concurrent.Future
import javax.inject.Inject
import org.jetbrains.anko.doAsync

class EditPhotoActivity : ToolbarBaseActivity() {
    private lateinit var rotateCropButton: View
    private lateinit var filterButton: View
    private lateinit var rotateCropToolbar: View
    private lateinit var filterToolbar: View

    internal lateinit var angleTextView: TextView
    internal lateinit var angleSelector: AngleSelector
    private lateinit var resetButton: View

    internal lateinit var photoImageView: CropImageView
    private lateinit var rightButton: TextView

    /**
     * Read when the configuration changes to put the bitmap back on the crop view, rotated by
     * editParams.rotation, or by 0 when editParams is null.
     */
    var originalBitmap: Bitmap? = null
    var editParams: BitmapData? = null

    var exifInfo: androidx.exifinterface.media.ExifInterface? = null
    @JvmField var edited = false
    internal var cropChanged = false

    @Inject
    lateinit var mediaDao: MediaDao

    @Inject
    lateinit var fileDao: FileDao

    @Inject
    lateinit var folderApi: TrashResults

    @Inject
    lateinit var preferenceManager: FolderEvents

    @Inject
    lateinit var hiddenFolderManager: ImageListener

    internal val filterAdapter = FilterAdapter()

    /**
     * Only save() assigns this; both cancel paths of the progress dialog cancel it with
     * interruption. The load task started in onCreate is not stored, so it cannot be cancelled
     * here.
     */
    private var pendingTask: Future<Unit>? = null

    /**
     * While true, onConfigurationChanged skips its reset, so a second change that arrives before
     * the delayed redisplay does not reset again; the delayed block clears it once the bitmap is
     * set.
     */
    private var skipBitmapRestore = false

    /**
     * The reset button is only shown while this is ROTATE_CROP.
     */
    private var currentTool = EditTool.ROTATE_CROP

    // Ratio option ids: 42 free, 43 original, 44 1:1, 45 3:4, 46 4:3
    @JvmField var selectedRatio = 42

    /**
     * Picking the id that is already selected changes nothing. Picking a new one marks the photo
     * edited and switches the crop ratio, e.g. choosing 44 while 42 is current sets RATIO_1X1 and
     * enables the complete button.
     */
    fun showRatioMenu() {
        val dlg = CheckOptionBottomSheetDialog(this).apply {
            addOption(42)
            addOption(43)
            addOption(44)
            addOption(45)
            addOption(46)
            onItemSelected = { itemId ->
                if (selectedRatio != itemId) {
                    selectedRatio = itemId
                    edited = true
                    updateButtons()

                    when (selectedRatio) {
                        42 -> photoImageView.setCropRatioType(CropView.CropRatioType.NONE)
                        43 -> photoImageView.setCropRatioType(CropView.CropRatioType.ORIGINAL)
                        44 -> photoImageView.setCropRatioType(CropView.CropRatioType.RATIO_1X1)
                        45 -> photoImageView.setCropRatioType(CropView.CropRatioType.RATIO_3X4)
                        46 -> photoImageView.setCropRatioType(CropView.CropRatioType.RATIO_4X3)
                    }
                }
            }
            // itemMap is keyed by option id, so only the current ratio's row shows its marker.
            itemMap.values.forEach { it.visibility = View.INVISIBLE }
            itemMap[selectedRatio]?.visibility = View.VISIBLE
        }

        // Registered in this activity's TaskRegistry group before showing, the same pattern used
        // for the back-press dialog.
        TaskRegistry.getOrCreateGroup(this).addTask(dlg)
        dlg.showDialog()
    }

    private fun setSkipBitmapRestore(flag: Boolean) {
        skipBitmapRestore = flag
    }

    fun save() {
        // "media_data" is the extra written by start().
        val mediaData: GalleryMediaData = intent.getParcelableExtra("media_data")
        // Only non-local media need the network, so a local photo is saved even while offline.
        if (!mediaData.isLocal()) {
            if (NetworkStatusManager.getInstance().isUnavailable()) {
                CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
                return
            }
        }
        // The progress text depends on whether the media belongs to a hidden folder.
        if (mediaData.mediaType == FolderType.HIDDEN_FOLDER) {
            showProgress(R.string.hidden_progress)
        } else {
            showProgress(R.string.edit_complete_progress)
        }
        // anko's doAsync returns a Future, kept so the progress dialog can cancel the save.
        pendingTask = doAsync(task = SaveBitmapAction(this, mediaData))
    }

    override fun onBackPressed() {
        // Either flag is enough to ask before leaving; FinishOnClickListener is attached to the
        // yes choice and no listener to the no choice.
        if (edited || cropChanged) {
            val group = TaskRegistry.getOrCreateGroup(this)
            val dialog = CloudDialog.showTwoChoiceResDialog(this, R.string.edit_cancel, R.string.common_history_cancel_question,
                R.string.common_yes, R.string.common_no,
                FinishOnClickListener(this),
                null)
            group.addTask(dialog)
            dialog.showDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {

        super.onConfigurationChanged(newConfig)

        if (Logger.isLoggable(Log.ERROR)) {
            Logger.error("EditPhotoActivity", "TTT onConfigurationChanged2 $newConfig ")
        }

        // Resets every edit: angle 0, ratio id 42 with no crop ratio, both flags cleared, the
        // first filter selected and the crop views recreated.
        if (!skipBitmapRestore) {
            setSkipBitmapRestore(true)

            angleSelector.angle = 0f
            selectedRatio = 42
            photoImageView.setCropRatioType(CropView.CropRatioType.NONE)
            edited = false
            updateButtons()

            cropChanged = false

            filterAdapter.selectedFilter = filterAdapter.filters[0]

            photoImageView.recreateViews()

            // The bitmap is set again 100 ms later through the view's postDelayed, after
            // recreateViews has run.
            photoImageView.postDelayed({
                originalBitmap?.let { bitmap ->
                    photoImageView.setBitmap(bitmap, false, editParams?.rotation ?: 0)

                    setSkipBitmapRestore(false)
                }
            }, 100)
        }
    }

    override fun getScreenName(): String = "viewer.photo.edit"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the @Inject lateinit fields are assigned before
        // any later code reads them.
        CloudUtils.injectActivity(this)

        super.onCreate(savedInstanceState)

        hideActionBar()
        addContentViewDefault(layoutInflater.inflate(R.layout.activity_edit_image, null, false))

        Utilities.enableTransparentStatusBar(window)

        // The integer given to EditPhotoClickListener tells the buttons apart: 0 ratio, 1 close, 2
        // save, 3 rotate/crop tab, 4 filter tab, 5 reset.
        findViewById<View>(R.id.btn_close).setOnClickListener(EditPhotoClickListener(1, this))

        rightButton = findViewById(R.id.btn_save)
        rightButton.text = getString(R.string.common_complete)
        rightButton.setOnClickListener(EditPhotoClickListener(2, this))
        rightButton.isEnabled = true

        rotateCropToolbar = findViewById(R.id.edit_image_rotate_frame)
        filterToolbar = findViewById(R.id.edit_image_filter_frame)

        photoImageView = findViewById(R.id.crop_image_view)
        photoImageView.setOnChangedCropRect(ActivityRectCallback(this))

        rotateCropButton = findViewById(R.id.btn_rotate_crop)
        rotateCropButton.setOnClickListener(EditPhotoClickListener(3, this))

        filterButton = findViewById(R.id.btn_filter)
        filterButton.setOnClickListener(EditPhotoClickListener(4, this))

        resetButton = findViewById(R.id.btn_reset)
        resetButton.setOnClickListener(EditPhotoClickListener(5, this))

        angleTextView = findViewById(R.id.angle_text_view)
        angleSelector = findViewById(R.id.angle_selector)

        angleSelector.angleChangeListener = AngleSelectorListener(this)
        // The angle label starts at 0 followed by the degree suffix string.
        angleTextView.text = "0" + resources.getString(R.string.edit_degree_and)

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = filterAdapter
        }

        filterAdapter.apply {
            backgroundColor = ContextCompat.getColor(applicationContext, R.color.transparent)
            listener = FilterSelectListener(this@EditPhotoActivity)
        }

        findViewById<View>(R.id.btn_rotate_minus_90).setOnClickListener(
            RotateClickListener(
                this
            )
        )

        findViewById<View>(R.id.btn_edit_ratio).setOnClickListener(
            EditPhotoClickListener(
                0,
                this
            )
        )

        val data = intent.getParcelableExtra<GalleryMediaData>("media_data")

        // The blocking view is shown before the background load starts.
        showBlocking(this)

        doAsync(task = LoadBitmapAction(this, data))

        // showFilter ends in updateButtons, so the complete button enabled above becomes disabled
        // again while both flags are still false.
        showFilter(EditTool.ROTATE_CROP)
    }

    /**
     * Both the cancel button and cancelling the dialog cancel pendingTask with interruption and
     * cancel the shared uploader; before any save has started pendingTask is null and neither does
     * anything.
     */
    private fun showProgress(textResId: Int) {
        showAlert(textResId, R.string.common_cancel,
            View.OnClickListener {
                pendingTask?.apply {
                    cancel(true)
                    UploaderHolder.INSTANCE.cancelUpload()
                }
            },
            true, DialogInterface.OnCancelListener {
                pendingTask?.apply {
                    cancel(true)
                    UploaderHolder.INSTANCE.cancelUpload()
                }
            })
    }

    /** A crop rect or matrix change marks the photo edited. */
    fun markEdited() {
        edited = true
        updateButtons()
    }

    /**
     * The complete button follows either flag, but reset needs the rotate/crop tool and edited:
     * with only cropChanged true, complete is enabled while reset stays invisible.
     */
    fun updateButtons() {
        rightButton.isEnabled = edited || cropChanged

        resetButton.visibility = if (currentTool == EditTool.ROTATE_CROP && edited)
            View.VISIBLE
        else View.INVISIBLE
    }

    /**
     * The helper call runs on the calling thread; only the outcome is posted to the UI thread.
     * Result code 0 with a file finishes with that file. Any other case, including code 0 with a
     * null file, shows an error toast for the code, with the edit-failure description only for
     * code 2.
     */
    fun saveToFile(bitmap: Bitmap, data: MediaData, mediaMetadata: PhotoMetadata, exifInfo: androidx.exifinterface.media.ExifInterface?) {
        val commonResult = ImageVideoDataHelper.saveAndUploadImage(bitmap, data, mediaMetadata, fileDao, exifInfo)

        runOnUiThread {
            if (commonResult.resultCode == 0) {
                commonResult.file?.also {
                    finishWithResult(it)
                    return@runOnUiThread
                }
            }

            val description = if (commonResult.resultCode == 2) {
                getString(R.string.common_edit_fail_desc)
            } else ""

            CloudToast.showErrorCode(commonResult.resultCode, description)
        }
    }

    /**
     * Saves into the media store through mediaDao, passing preferenceManager and folderApi along,
     * and reports the same result codes as saveToFile.
     */
    fun saveToDatabase(bitmap: Bitmap, data: MediaData, mediaMetadata: PhotoMetadata, exifInfo: androidx.exifinterface.media.ExifInterface?) {

        val commonResult = ImageVideoDataHelper.saveAndUploadMediaImage(
            bitmap,
            data,
            mediaDao,
            mediaMetadata,
            preferenceManager,
            folderApi,
            exifInfo
        )

        // Stays -1 when no saved item comes back; otherwise it is the count of media after the new
        // item's lastModified, name and id, computed here on the calling thread before the UI
        // post.
        var pageIndex = -1

        val newMediaItem = commonResult.savedItem

        newMediaItem?.apply {
            pageIndex = mediaDao.countMediaAfter(maxLastModified, displayName, uniqueId)
        }

        val folderId = commonResult.folderId

        runOnUiThread {
            if (commonResult.resultCode == 0) {
                newMediaItem?.also {
                    // On success the caller gets the new item's duplication key, its page index
                    // and the folder id instead of a FileData.
                    finishWithDuplicateKey(it.duplicationKey, pageIndex, folderId)
                    return@runOnUiThread
                }
            }

            val description = if (commonResult.resultCode == 2) {
                getString(R.string.common_edit_fail_desc)
            } else ""

            CloudToast.showErrorCode(commonResult.resultCode, description)
        }
    }

    /**
     * Same result handling as saveToFile, using the folder-specific helper.
     */
    fun saveToFolder(bitmap: Bitmap, data: MediaData, mediaMetadata: PhotoMetadata, exifInfo: androidx.exifinterface.media.ExifInterface?) {

        val commonResult = ImageVideoDataHelper.saveAndUploadFolderImage(
            bitmap,
            data,
            mediaMetadata,
            fileDao,
            exifInfo,
        )


        runOnUiThread {
            if (commonResult.resultCode == 0) {
                commonResult.file?.also {
                    finishWithResult(it)
                    return@runOnUiThread
                }
            }

            val description = if (commonResult.resultCode == 2) {
                getString(R.string.common_edit_fail_desc)
            } else ""

            CloudToast.showErrorCode(commonResult.resultCode, description)
        }
    }

    /**
     * The token and member id come from hiddenFolderManager cast to CloudHiddenFolderManager; if
     * the injected instance is any other type, the cast throws ClassCastException.
     */
    fun saveToHiddenFolder(bitmap: Bitmap, data: MediaData, mediaMetadata: PhotoMetadata, exifInfo: androidx.exifinterface.media.ExifInterface?) {

        val commonResult = ImageVideoDataHelper.saveAndUploadHiddenFolderImage(
            bitmap,
            data,
            mediaMetadata,
            fileDao,
            exifInfo,
            (hiddenFolderManager as CloudHiddenFolderManager).token,
            (hiddenFolderManager as CloudHiddenFolderManager).memberId
        )


        runOnUiThread {
            if (commonResult.resultCode == 0) {
                commonResult.file?.also {
                    finishWithResult(it)
                    return@runOnUiThread
                }
            }

            val description = if (commonResult.resultCode == 2) {
                getString(R.string.common_edit_fail_desc)
            } else ""

            CloudToast.showErrorCode(commonResult.resultCode, description)
        }
    }

    /**
     * Returns the new file and its parent folder id to the caller as RESULT_OK, then closes the
     * screen.
     */
    private fun finishWithResult(newFile: FileData) {
        val intent = Intent()
        intent.putExtra("EDITED_FILE_DATA", newFile)
        intent.putExtra("EDITED_FILE_PARENT_FOLDER_ID", newFile.parentFolderId)
        this@EditPhotoActivity.setResult(Activity.RESULT_OK, intent)

        this@EditPhotoActivity.finish()
    }

    /**
     * Both tabs and both toolbars are cleared first, so exactly one tool is selected and visible
     * afterwards. The angle label and the crop view's edit mode follow the rotate/crop tool.
     */
    fun showFilter(tool: EditTool) {
        currentTool = tool

        rotateCropButton.isSelected = false
        filterButton.isSelected = false

        filterToolbar.visibility = View.GONE
        rotateCropToolbar.visibility = View.GONE

        when (tool) {
            EditTool.ROTATE_CROP -> {
                rotateCropButton.isSelected = true
                rotateCropToolbar.visibility = View.VISIBLE
                angleTextView.visibility = View.VISIBLE
                photoImageView.setEditMode(true)
            }
            EditTool.FILTER -> {
                filterButton.isSelected = true
                filterToolbar.visibility = View.VISIBLE
                angleTextView.visibility = View.GONE
                photoImageView.setEditMode(false)
            }
        }

        updateButtons()
    }

    fun decodeMedia(data: GalleryMediaData): BitmapData? {
        // The HEIC check uses localPath when present, else the display name.
        return if (Utilities.isHeicFile(data.localPath ?: data.displayFileName)) {
            // HEIC files use the fallback decoder with an Int.MAX_VALUE limit, while other files
            // use the local decoder with a 16000000 limit; both decode to ARGB_8888.
            ImageLoader.decodeWithFallback(thumbnailSourceOf(data), Int.MAX_VALUE, false, Bitmap.Config.ARGB_8888)
        } else {
            ImageLoader.decodeLocal(thumbnailSourceOf(data), 16000000, Bitmap.Config.ARGB_8888)
        }
    }

    /** The media as the image loader reads it: its server copy (local file first), else its local file. */
    private fun thumbnailSourceOf(data: GalleryMediaData): ThumbnailSource =
        data.toFileData() ?: object : LocalThumbnailSource() {
            // When toFileData() returns null, this anonymous source serves the gallery file,
            // reports localPath as its remote path and returns false from isDefaultEnabled.
            override fun getFile(): java.io.File? = data.file
            override fun getTotalSize(): Long = data.fileSize
            override fun getMediaCategory(): MediaCategory = data.category
            override fun getRemotePath(): String? = data.localPath
            override fun isDefaultEnabled(): Boolean = false
        }

    /**
     * Its three extras carry the values built in saveToDatabase; the result is RESULT_OK.
     */
    private fun finishWithDuplicateKey(key: String, pageIndex: Int, folderId: Long) {
        val intent = Intent()
        intent.putExtra("EDITED_MEDIA_DATA_DUPLICATED_KEY", key)
        intent.putExtra("EDITED_MEDIA_DATA_PAGE_INDEX", pageIndex)
        intent.putExtra("EDITED_FILE_PARENT_FOLDER_ID", folderId)

        this@EditPhotoActivity.setResult(Activity.RESULT_OK, intent)

        this@EditPhotoActivity.finish()
    }

    enum class EditTool {
        ROTATE_CROP,
        FILTER
    }

    companion object {
        /**
         * The no-animation flag is OR'ed in, so flags already on the intent are kept; the result
         * arrives in the caller's onActivityResult under requestCode.
         */
        fun start(activity: Activity, requestCode: Int, data: MediaData) {
            val intent = Intent(activity, EditPhotoActivity::class.java)
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NO_ANIMATION
            intent.putExtra("media_data", data)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
