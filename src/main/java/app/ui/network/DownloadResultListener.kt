/*
 * Collects the files that a FileDownloader reports into a list supplied by the caller. When the
 * download ends, it either hands that list to ExternalPickerPresenter or shows a failure dialog on
 * the picker tabs fragment.
 */
package app.ui.network

import album.folder.picker.PickerTabsFragment
import app.story.download.FileDownloader
import app.ui.dialog.CloudDialog
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData
import java.io.File

/**
 * 다운로드 결과 수신
 */
class DownloadResultListener(private val presenter: ExternalPickerPresenter, private val downloadedFileList: ArrayList<File>) : FileDownloader.DownloadListener {
    override fun onFileReady(file: FileData) {
    }

    override fun onFileDownloaded(file: File) {
        // Files build up in the shared list in the order the downloader reports them, and the list
        // is never cleared here.
        downloadedFileList.add(file)
    }

    override fun onSuccess() {
        val view = presenter.viewRef?.get()
        view?.let {
            it as PickerTabsFragment
            it.dismissLoading()
            // The files go back only if the view is still alive; if it was released, the collected
            // list is dropped.
            presenter.returnDownloadedFiles(downloadedFileList)
        }
    }

    override fun onError(errorCode: Int) {
        // 사용자 중지
        if (errorCode == 100004) {
            return
        }

        // Any other error code dismisses loading and shows a titled failure dialog registered with
        // the fragment's task group. Nothing happens if the view was already released.
        val view = presenter.viewRef?.get()
        view?.let {
            it as PickerTabsFragment
            it.dismissLoading()
            it.activity?.let { activity ->
                val taskGroup = TaskRegistry.getOrCreateGroup(it)
                val task = CloudDialog.showTitledMessageWithListener(activity, R.string.common_download_fail_and, R.string.file_download_fail_and, null)
                taskGroup.addTask(task)
                task.show()
            }
        }

    }

}
