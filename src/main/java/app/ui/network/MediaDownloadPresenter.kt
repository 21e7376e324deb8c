/*
 * Downloads a server media file for the video picker, then checks in the background whether it is
 * valid media before opening the GIF trim page. download shows a cancellable progress alert,
 * starts the FileDownloader and passes each landed file to checkGifFile. AsyncDownloadAction calls
 * checkGifFile directly for cached files. The view is held weakly and cast to ServerVideoFragment
 * at each use, and navigator must be set from outside for a valid file to open anything.
 */
package app.ui.network

import android.widget.Toast

import album.folder.picker.DismissCancelListener
import album.folder.picker.OkClickListener
import album.folder.picker.ServerVideoFragment
import app.cloud.dao.MediaDao
import app.picker.AnimatePickerHolder
import app.picker.PickerFlag
import app.picker.PickerListView
import app.picker.PickerTag
import app.story.download.FileDownloader
import app.toast.CloudToast
import app.transfer.mapping.CodecRegistry
import app.ui.dialog.CloudDialog
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.MediaData
import e.a.a.b.a.support.ExecutableTask
import java.io.File
import java.lang.ref.WeakReference

/**
 * 서버 미디어 다운로드 및 파일 유효성 확인
 */
class MediaDownloadPresenter(val mediaDao: MediaDao, val fileDownloader: FileDownloader) : PickerListView {
    /**
     * Starts empty, so get() returns null until onValue runs. onFinished clears this reference
     * rather than replacing it.
     */
    var viewRef = WeakReference<PickerFlag>(null)
    var navigator: PickerTag? = null

    override fun onValue(value: PickerFlag?) {
        viewRef = WeakReference(value)
    }

    override fun onFinished() {
        viewRef.clear()
    }

    fun download(data: MediaData) {
        val fileData = data.fileData
        val view = viewRef.get()
        view?.let {
            // Both the cancel button and dismissing the alert run this callback, so either one
            // cancels the download.
            val onNegativeCallback: () -> Unit = { fileDownloader.cancelTask() }
            view as ServerVideoFragment
            view.showAlert(R.string.common_download_progress, R.string.common_cancel, OkClickListener(onNegativeCallback), true, DismissCancelListener(onNegativeCallback))
        }

        // The download starts even if the view is gone; in that case no progress alert was shown.
        fileDownloader.download(fileData, object : FileDownloader.DownloadListener {
            override fun onFileReady(fileData: FileData?) {}
            // A null file is ignored. A non-null one goes straight to the validity check, apart
            // from onSuccess.
            override fun onFileDownloaded(file: File?) {
                file?.let {
                    checkGifFile(data, file)
                }
            }

            override fun onSuccess() {
                val view = viewRef.get()
                view?.let {
                    it as ServerVideoFragment
                    it.dismissLoading()
                }
            }

            override fun onError(errorCode: Int) {
                // 사용자 중지
                if (errorCode == 100004) {
                    return
                }

                val view = viewRef.get()
                view?.let {
                    it as ServerVideoFragment
                    it.dismissLoading()
                    // Error 51205 gets a short file-not-found toast in place of the failure
                    // dialog.
                    if (errorCode == 51205) {
                        CloudToast.showResource(R.string.file_not_found_desc, Toast.LENGTH_SHORT)
                        return
                    }

                    it.activity?.let { activity ->
                        val taskGroup = TaskRegistry.getOrCreateGroup(it)
                        val task = CloudDialog.showTitledMessageWithListener(activity, R.string.common_download_fail_and, R.string.file_download_fail_and, null)
                        taskGroup.addTask(task)
                        task.showDialog()
                    }
                }
            }
        })
    }

    fun checkGifFile(data : MediaData, file : File) {
        // onPreExecute shows loading, doInBackground runs the codec check, and onPostExecute hides
        // loading and branches on the Boolean result.
        object : ExecutableTask<Any?, Void, Any?>() {
            override fun doInBackground(vararg params: Any?): Any? {
                return CodecRegistry.instance.isValidMediaFile(file.getPath())
            }

            override fun onPostExecute(result: Any?) {
                val validGif = result as Boolean
                val view = viewRef.get()
                view?.let {
                    it as ServerVideoFragment
                    it.hideLoading()
                    if (validGif) {
                        // With no navigator set, a valid file only hides loading and nothing
                        // opens.
                        navigator?.let {
                            (navigator as AnimatePickerHolder).openGifTrimPage(data, file.getPath())
                        }
                    } else {
                        // An invalid file dismisses the loading state and shows the fragment's own
                        // unsupported title and message.
                        it.dismissLoading()
                        it.activity?.let { activity ->
                            val task = CloudDialog.showTitledMessage(activity, it.unsupportedTitleResId, it.unsupportedMessageResId)
                            TaskRegistry.getOrCreateGroup(it).addTask(task)
                            task.showDialog()
                        }
                    }
                }
            }

            override fun onPreExecute() {
                val view = viewRef.get()
                view?.let {
                    it as ServerVideoFragment
                    it.showLoading()
                }
            }
        }.executeParallel()
    }
}
