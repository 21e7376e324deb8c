package app.util

import app.cloud.dao.MediaDao

/**
 * Drops the server part of a cached media row, once its file has been brought to the device and
 * removed from the cloud; the local file's row stays.
 */
fun removeCachedEntry(mediaDao: MediaDao, uniqueId: Long): Int =
    mediaDao.markServerDeletedByUniqueId(mediaDao.getWritableDb(), uniqueId)
