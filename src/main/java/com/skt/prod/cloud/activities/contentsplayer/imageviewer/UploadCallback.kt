/*
 * Starts an upload transfer for the picked media and shows a progress toast; an empty list does
 * nothing.
 */
package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import android.widget.Toast
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.MediaData
import app.toast.CloudToast
import app.util.MediaCallback
import app.util.MediaTransferUtil
import app.common.CollectionUtil

/**
 * 업로드할 미디어를 선택하였을 때 호출되는 콜백
 */
object UploadCallback : MediaCallback<MediaData> {
    override fun onMediaLoaded(mediaList: ArrayList<MediaData>) {
        if (!CollectionUtil.isEmpty(mediaList)) {
            val task = MediaTransferUtil.createTask(mediaList)
            // Items already present are skipped and no download is forced before uploading.
            task.skipExisting = true
            task.forceDownload = false
            task.execute()
            CloudToast.showResource(R.string.common_upload_progress, Toast.LENGTH_SHORT)
        }
    }
}
