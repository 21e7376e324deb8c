/*
 * Gallery picker used to choose photos for a story album in two modes. Started with startActivity
 * through launch, it has no calling activity and passes the chosen media on to AlbumActivity.
 * Started for a result through launchForEdit, it returns the chosen media to the caller. For
 * editing, the ids already in the album arrive as a LongArray and are kept in selectedImages.
 * SelectedImagesCallback shares that set, so when the user unticks a photo, its id also disappears
 * from the set used for the final merge.
 */
package com.skt.prod.cloud.activities.story.album

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.cloud.serverscan.ServerScanScheduler
import app.base.AppContext as AppContextHolder
import app.startup.BaseCloudApplication
import app.di.activities.AppComponent
import app.common.CollectionUtil
import app.network.NetworkStatusManager
import app.toast.CloudToast
import app.util.CloudUtils
import app.util.MediaTransferUtil
import app.util3.CancelableTask
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.picker.GalleryPickerActivity
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.lib.stat.StatManager
import album.view.MediaTimeComparator
import java.util.ArrayList

class AlbumPickerActivity : GalleryPickerActivity() {
    /**
     * Screen name used for stat events; onCreate replaces it with the intent's page code when one
     * is present.
     */
    private var pageCode = "story.addalbum.picker"
    private lateinit var selectedImages: HashSet<Long>
    private var latestSelectedImageTime: Long = 0

    override fun useGrayBackground(): Boolean {
        return false
    }

    override fun getScreenName(): String {
        return pageCode
    }

    override fun returnSelectedMediaList(mediaList: ArrayList<MediaData>) {
        (CloudApplication.getInstance().statApi() as StatManager).logEvent(screenName, "complete", "tap")

        if (NetworkStatusManager.getInstance().isSupported) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }

        // getCallingActivity is null only when the picker was started without a result request,
        // which is the launch path.
        if (getCallingActivity() == null) {
            if (CollectionUtil.isNotEmpty(mediaList)) {
                if (mediaList.size > 1) {
                    CloudUtils.sortWith(mediaList, MediaTimeComparator())
                }

                // Request code 1001 is matched in onActivityResult, so a successful album creation
                // also closes this picker.
                AlbumActivity.start(this, mediaList, 1001)
            }
        } else if (CollectionUtil.size(this.selectedImages) > 0) {
            val taskGroup = TaskRegistry.getOrCreateGroup(this)
            val loadTask = object : CancelableTask<Void, Void, List<MediaData>>() {
                override fun onCancelled() {
                    dismissBlocking(this@AlbumPickerActivity)
                }

                override fun onPreExecute() {
                    showBlockingDialogInternal(false, true, DialogInterface.OnCancelListener { this.cancel(true) }, this@AlbumPickerActivity)
                }

                override fun doInBackground(vararg params: Void?): List<MediaData> {
                    // The album's photos whose page of the grid never loaded are read from the
                    // media table; those the user unticked were dropped from selectedImages.
                    val merged = mergedMediaList
                    for (mediaId in selectedImages) {
                        if (merged.none { it.id == mediaId }) mediaDao.getMediaByServerId(mediaId)?.let { merged.add(it) }
                    }
                    return merged
                }

                override fun onPostExecute(result: List<MediaData>) {
                    dismissBlocking(this@AlbumPickerActivity)

                    // An empty merge only removes the dialog; the picker stays open with no result
                    // set.
                    if (CollectionUtil.isNotEmpty(result)) {
                        finishWithResult(result)
                    }
                }
            }

            taskGroup.addTask(loadTask)
            loadTask.executeParallel()
        } else {
            finishWithResult(mediaList)
        }
    }

    /**
     * Sorts in place by media time when there is more than one item, then stores the list with
     * MediaTransferUtil.putTemporary. Only the returned key goes into the result intent. The cast
     * needs a mutable list; the lists passed in are ArrayList or the merged list.
     */
    fun finishWithResult(images: List<MediaData>) {
        val result = Intent()
        if (images.size > 1) {
            CloudUtils.sortWith(images as MutableList<MediaData>, MediaTimeComparator())
        }

        val key = MediaTransferUtil.putTemporary(CollectionUtil.toSerializableList(images))
        result.putExtra("extra_album_image_list_key", key)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other results for 1001, such as a cancelled album screen, keep the picker open so the
        // user can pick again.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        val stringExtra = intent?.getStringExtra("extra_page_code")
        pageCode = stringExtra ?: "story.addalbum.picker"

        val scheduler = ((AppContextHolder.application as BaseCloudApplication).component() as AppComponent)
            .serverScanScheduler as ServerScanScheduler
        // The scheduler's pending flag and reason are cleared right after this scan is scheduled.
        scheduler.scheduleScan("PICKER")
        scheduler.pendingScan = false
        scheduler.scanReason = null

        val serializable = getIntent()?.getSerializableExtra("extra_selected_images")
        // launchForEdit writes this extra only for a non-empty id list, so its absence gives an
        // empty set. growCapacity sizes the set from the array length.
        selectedImages = if (serializable == null) HashSet<Long>() else run {
            val selected: LongArray = serializable as LongArray
            val set = HashSet<Long>(CloudUtils.growCapacity(selected.size))
            for (mediaId in selected) {
                set.add(mediaId)
            }
            set
        }

        // Defaults to 0 both when the extra is missing and when there is no intent.
        this.latestSelectedImageTime = getIntent()?.getLongExtra("extra_latest_selected_image_time", 0L) ?: 0L
    }

    /**
     * Holds a reference to the activity's own set, not a copy. A removal here is seen by the
     * activity's background merge.
     */
    class SelectedImagesCallback(
        private val selectedImages: HashSet<Long>,
        private val latestSelectedImageTime: Long
    ) : TorvoTroView.PreparedSelection {
        override fun onMediaRemoved(media: MediaData) {
            this.selectedImages.remove(media.id)
        }

        override fun allowsRemoval(): Boolean {
            return true
        }

        override fun isPrepared(media: MediaData): Boolean {
            return this.selectedImages.contains(media.id)
        }
    }
    companion object {
        fun launch(activity: Activity) {
            val intent = Intent(activity, AlbumPickerActivity::class.java)
            // CLEAR_TOP brings an existing instance of the picker to the top instead of stacking
            // another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // Both launchers pass the same gallery extras except for the confirm button's label,
            // which is common_next here and common_confirm for editing.
            putGalleryExtras(
                intent, 20, true,
                R.string.common_next, 1, 500,
                false, false, false,
                R.string.picker_limit_media_500_desc_and, R.string.gallery_none_media_desc,
                R.string.gallery_save_media_hint_desc
            )
            intent.putExtra("extra_page_code", "story.addalbum.picker")
            activity.startActivity(intent)
        }

        fun launchForEdit(activity: Activity, requestCode: Int, selectedMediaIds: List<Long>?, lastAddedMediaTime: Long) {
            val intent = Intent(activity, AlbumPickerActivity::class.java)

            putGalleryExtras(
                intent, 20, true, R.string.common_confirm, 1,
                500, false,
                false, false, R.string.picker_limit_media_500_desc_and, R.string.gallery_none_media_desc,
                R.string.gallery_save_media_hint_desc
            )
            intent.putExtra("extra_page_code", "story.editablum.picker")
            // Only non-empty id lists are copied into a LongArray, because onCreate reads this
            // extra back as a LongArray.
            if (selectedMediaIds != null && selectedMediaIds.isNotEmpty()) {
                val selected = LongArray(selectedMediaIds.size)
                var index = 0
                for (mediId in selectedMediaIds) {
                    selected[index++] = mediId
                }

                intent.putExtra("extra_selected_images", selected)
            }

            intent.putExtra("extra_latest_selected_image_time", lastAddedMediaTime)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * With no preselected ids the base picker gets no callback, so nothing appears preselected and
     * no removals are tracked.
     */
    override fun getThumbnailListener(): TorvoTroView.PreparedSelection? {
        val selected = this.selectedImages
        return if (!selected.isEmpty())
            SelectedImagesCallback(selected, this.latestSelectedImageTime)
        else
            null
    }
}
