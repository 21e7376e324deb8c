/*
 * Keeps a process-wide in-memory cache of FileData, grouped by a (type, ownerId) pair, with each
 * group mapping fileId to FileData. The one instance is reached through the companion's instance
 * property, which reads a holder object. Each method that reads or changes groups locks on the
 * outer map, so the inner HashMaps, which have no locking of their own, are only touched under
 * that lock. put creates a group on its first file, and remove and removeFiles drop whole groups.
 */
package app.cloud.file.cache

import com.skt.prod.cloud.model.FileData
import java.util.concurrent.ConcurrentHashMap

class FileDataCache private constructor() {
    /**
     * The outer map is concurrent, but the inner maps are plain HashMaps, so every access to them
     * must stay inside synchronized(cache).
     */
    private val cache: MutableMap<Pair<Int, Long>, HashMap<Long, FileData>> = ConcurrentHashMap<Pair<Int, Long>, HashMap<Long, FileData>>()

    companion object {

        @JvmStatic
        val instance: FileDataCache
            get() = FileDataCacheHolder.instance
    }

    /**
     * JVM class initialization creates the instance the first time the holder is touched, so there
     * is no explicit locking in the getter.
     */
    private object FileDataCacheHolder {
        val instance = FileDataCache()
    }


    /**
     * A file with a fileId already in the group replaces the earlier entry.
     */
    fun put(type: Int, ownerId: Long, editedFileData: FileData) {
        synchronized(cache) {
            val fileDataMap = cache[makeKey(type, ownerId)]
            if (fileDataMap != null) {
                fileDataMap[editedFileData.fileId] = editedFileData
            } else {
                // The first file for a key creates its group, so put never leaves an empty group
                // behind.
                cache[makeKey(type, ownerId)] = HashMap<Long, FileData>().apply {
                    this[editedFileData.fileId] = editedFileData
                }
            }
        }
    }

    fun contains(type: Int, ownerId: Long): Boolean {
        synchronized(cache) {
            val fileDataMap = cache[makeKey(type, ownerId)]
            // A group that is present but empty counts as not cached, the same as a missing one.
            return if (fileDataMap != null) !fileDataMap.isEmpty() else false
        }
    }

    fun remove(type: Int, ownerId: Long) {
        synchronized(cache) {
            cache.remove(makeKey(type, ownerId))
        }
    }

    /**
     * A null list is ignored.
     */
    fun removeFiles(type: Int, ownerId: Long, list: List<FileData>?) {
        if (list == null) {
            return
        }
        synchronized(cache) {
            val fileDataMap = cache[makeKey(type, ownerId)]
            if (fileDataMap != null) {
                val it = list.iterator()
                while (it.hasNext()) {
                    val value = it.next()
                    fileDataMap.remove(value.fileId)
                    // Once the group empties it is dropped and the loop stops, since the remaining
                    // ids have nothing left to remove from.
                    if (fileDataMap.isEmpty()) {
                        cache.remove(makeKey(type, ownerId))
                        return
                    }
                }
            }
        }
    }

    /**
     * Counts each list entry whose fileId is in the group, duplicates included; with group ids {1,
     * 2} and list ids [2, 3, 2] the result is 2.
     */
    fun countCached(type: Int, ownerId: Long, list: List<FileData>): Int {
        synchronized(cache) {
            val cacheList = ArrayList<FileData>()
            val hashMap = cache[makeKey(type, ownerId)]
            if (hashMap == null) {
                return 0
            } else {
                val it = list.iterator()
                while (it.hasNext()) {
                    val file = it.next()
                    if (hashMap.containsKey(file.fileId)) {
                        cacheList.add(file)
                    }
                }
                return cacheList.size
            }
        }
    }

    /**
     * The key holds both values, so each (type, ownerId) pair has its own group.
     */
    fun makeKey(type: Int, ownerId: Long): Pair<Int, Long> {
        return Pair(type, ownerId)
    }

}
