package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import android.content.DialogInterface
import app.story.download.FileDownloader

/** 뷰어에서 다운로드 취소를 누르는 경우 호출되는 리스너 */
object StopCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        // Cancels the current download when the dialog is cancelled.
        FileDownloader.getInstance().cancelTask()
    }
}
