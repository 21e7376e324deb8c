/*
 * Drives the external gallery picker. When the picker view arrives, it sets two data sources
 * chosen by file type: all media and server-held media. When downloads finish, it returns the
 * files to the calling activity as an Intent result. The view is kept only as a weak reference,
 * set in onValue and cleared in onFinished, which also cancels any running download.
 */
package app.ui.network

import app.common.CollectionUtil
import album.folder.picker.PickerTabsFragment
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.cloud.dao.MediaDao
import app.media.cache.MediaLoadRequest
import app.media.cache.SimpleLoadRequest
import app.picker.PickerItem
import app.picker.PickerView
import app.story.download.FileDownloader
import app.util.Utilities
import com.skt.prod.cloud.activities.picker.ExternalGalleryPickerActivity
import com.skt.prod.cloud.application.CloudApplication
import java.io.File
import java.lang.ref.WeakReference

/**
 * 외부 피커 로딩
 */
class ExternalPickerPresenter(private val mediaDao: MediaDao, val fileDownloader: FileDownloader, private val fileType: Int) : PickerView {
    /**
     * This is null before onValue and after onFinished, and every use goes through get() so a
     * released view is skipped.
     */
    var viewRef: WeakReference<PickerItem>? = null
    override fun onValue(value: PickerItem?) {
        val view = value as PickerItem
        viewRef = WeakReference(view)

        // fileType is compared with the activity's three modes, and a value matching none leaves
        // both data sources unset. Each mode pairs an all-items request with the matching
        // has-server request.
        if (ExternalGalleryPickerActivity.modeOther() == fileType) {
            (view as PickerTabsFragment).setAllDataSource(SimpleLoadRequest(mediaDao, MediaLoadRequest.LoadType.LOAD_TYPE_ALL, false, arrayOf()))
            view.setServerDataSource(SimpleLoadRequest(mediaDao, MediaLoadRequest.LoadType.LOAD_TYPE_HAS_SERVER_ALL, false, arrayOf()))
        } else if (ExternalGalleryPickerActivity.modeImage() == fileType) {
            (view as PickerTabsFragment).setAllDataSource(SimpleLoadRequest(mediaDao, MediaLoadRequest.LoadType.LOAD_TYPE_IMAGE, false, arrayOf()))
            view.setServerDataSource(SimpleLoadRequest(mediaDao, MediaLoadRequest.LoadType.LOAD_TYPE_HAS_SERVER_IMAGE, false, arrayOf()))
        } else if (ExternalGalleryPickerActivity.modeVideo() == fileType) {
            (view as PickerTabsFragment).setAllDataSource(SimpleLoadRequest(mediaDao, MediaLoadRequest.LoadType.LOAD_TYPE_VIDEO, false, arrayOf()))
            view.setServerDataSource(SimpleLoadRequest(mediaDao, MediaLoadRequest.LoadType.LOAD_TYPE_HAS_SERVER_VIDEO, false, arrayOf()))
        }
    }

    override fun onFinished() {
        viewRef = null
        fileDownloader.cancelTask()
    }

    fun returnDownloadedFiles(downloadedFileList: List<File>?) {
        // When the CollectionUtil.isEmpty check passes, the host activity is finished with no
        // result set.
        if (CollectionUtil.isEmpty(downloadedFileList)) {
            viewRef?.get()?.let {
                (it as PickerTabsFragment).finishHostActivity()
            }
            return
        }

        val view = viewRef?.get()
        view?.let { view ->
            view as PickerTabsFragment
            val intent = Intent()
            var cdata: ClipData? = null
            // On API 18 and later, more than one file goes into a ClipData. A single file, or any
            // list on older versions, sends only the first file as intent data with its resolved
            // MIME type. For example, three files on API 21 give one ClipData with three URIs,
            // while three files on API 16 return only the first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && downloadedFileList!!.size > 1) {
                for (file in downloadedFileList) {
                    val uri = Utilities.getFileUri(file)
                    if (uri != null) {
                        // The first non-null URI creates the ClipData and later ones are appended.
                        // Files whose URI is null are skipped, so if none resolve, the intent
                        // carries no clip data and no read grant.
                        if (cdata == null) {
                            cdata = ClipData.newUri(CloudApplication.getInstance().contentResolver, "File", uri)
                        } else {
                            cdata.addItem(ClipData.Item(uri))
                        }
                    }
                }
                if (cdata != null) {
                    intent.clipData = cdata
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            } else {
                val uri = Utilities.getFileUri(downloadedFileList!![0])
                if (uri != null) {
                    intent.setDataAndType(uri, CloudApplication.getInstance().contentResolver.getType(uri))
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            }

            // RESULT_OK is set even when no URI could be built, and in that case the returned
            // intent is empty.
            view.activity?.let { activity ->
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
    }

}
