package com.skt.prod.cloud.util

import app.cloud.dao.MediaDao
import app.util.MediaTransferUtil
import com.skt.prod.cloud.model.MediaData

/**
 * Small helpers for the viewer's media actions.
 */
object MediaUtil {

    /** A new mutable list holding just this item. */
    @JvmStatic
    fun toList(mediaData: MediaData): ArrayList<MediaData> {
        val list = ArrayList<MediaData>()
        list.add(mediaData)
        return list
    }

    /**
     * Starts uploading the items that are not on the server yet (items already there are
     * skipped); callback hears the transfer result, and onStarted runs once the upload is queued.
     * The media database is the one the items were read from.
     */
    @JvmStatic
    fun upload(
        mediaDao: MediaDao,
        mediaList: List<MediaData>,
        callback: MediaTransferUtil.TransferCallback?,
        onStarted: () -> Unit
    ) {
        if (mediaList.isEmpty()) return
        val task = MediaTransferUtil.createTask(mediaList)
        task.skipExisting = true
        task.forceDownload = false
        task.callback = callback
        task.execute()
        onStarted()
    }
}
