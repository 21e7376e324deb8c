package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import android.view.View
import app.story.download.FileDownloader

/** 뷰어에서 다운로드 취소 버튼을 눌렀을때 호출되는 리스너 */
object StopClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Cancels the FileDownloader singleton's current task.
        FileDownloader.getInstance().cancelTask()
    }
}
