/*
 * Runs as an Anko async block: it looks for a cached copy of the media's file off the UI thread,
 * then on the UI thread picks what to do. A cached file goes straight to the presenter's GIF
 * check. Otherwise the network type decides: cellular asks for confirmation, Wi-Fi downloads at
 * once, and offline shows an error toast.
 */
package app.ui.network

import android.widget.Toast

import album.folder.picker.SaveConfirmClickListener
import album.folder.picker.ServerVideoFragment
import app.network.NetworkStatus
import app.network.NetworkStatusManager
import app.toast.CloudToast
import app.ui.dialog.CloudDialog
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.MediaData
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class AsyncDownloadAction(private val presenter: MediaDownloadPresenter, private val data: MediaData) : (AnkoAsyncContext<MediaDownloadPresenter>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<MediaDownloadPresenter>) {
        val fileData = data.fileData
        //이미 다운로드된 파일이 있는 경우 BG Thread로 확인
        val cachedFile = presenter.fileDownloader.getCachedFile(fileData)
        asyncContext.uiThread uiThread@{
            // A cached hit skips every network check, and the labelled return leaves the UI block
            // so no download path runs as well.
            cachedFile?.let {
                presenter.checkGifFile(data, cachedFile)
                return@uiThread
            }

            when (NetworkStatusManager.getInstance().networkType) {
                NetworkStatus.NetworkType.CELLULAR_3G, NetworkStatus.NetworkType.CELLULAR_LTE_OR_HIGHER ->{
                    // If the view was released or the fragment has no activity, the cellular case
                    // ends here and nothing is shown.
                    presenter.viewRef.get()?.let {
                        it as ServerVideoFragment
                        it.activity?.let { activity ->
                            val task = CloudDialog.showTwoChoiceDialog(activity, it.getString(R.string.transfer_download_confirm_question),
                                    it.getString(R.string.transfer_download_warning_cellular_desc),
                                    it.getString(R.string.common_yes), it.getString(R.string.common_no), SaveConfirmClickListener(it, data), null)
                            // The dialog task is registered with the fragment's group before it is
                            // shown. The yes choice goes to SaveConfirmClickListener with the same
                            // media data.
                            TaskRegistry.getOrCreateGroup(it).addTask(task)
                            task.showDialog()
                            return@uiThread
                        }
                    }
                }
                NetworkStatus.NetworkType.WIFI -> {
                    //wifi 다운로드
                    presenter.download(data)
                }
                NetworkStatus.NetworkType.OFFLINE -> {
                    presenter.viewRef.get()?.let {
                        it as ServerVideoFragment
                        // The toast appears only while the presenter still holds the view.
                        CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
                    }
                }
                else -> {
                }
            }
        }
    }

}
