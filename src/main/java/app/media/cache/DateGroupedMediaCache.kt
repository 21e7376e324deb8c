/*
 * Caches media from one cloud folder in per-day buckets and fills them page by page from a type
 * search sorted by date, newest first. getPageRange fetches a page, groupByDate splits its files
 * into buckets, and appendData merges them and updates the loaded, remaining and total counters.
 * The change listener is then posted to the main thread. sliceMedia, getMediaIndexes and getIds
 * flatten the buckets in insertion order. Every read and write locks on the bucket map, so pages
 * can load on another thread while the UI reads.
 */
package app.media.cache

import app.calendar.grid.DayGrid
import app.cloud.files.api.CloudFileApiClient as FolderApiSync
import app.cloud.files.api.TrashResults
import app.content.model.FileSearchType
import app.content.model.SortField
import app.content.model.SortOrder
import app.club.ClubMediaManager.Result
import app.util.TimeUtils
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.GalleryMediaData
import com.skt.prod.cloud.model.MediaData
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min

class DateGroupedMediaCache(
    private val folderId: Long,
    private val fileSearchType: FileSearchType,
    private var remainingCount: Int,
    private val folderApi: TrashResults
) : MediaSource() {
    /**
     * Maps each day key to that day's media. Insertion order is display order, and this map is
     * also the lock held while the counters change.
     */
    private val groupedMedia: LinkedHashMap<Long, ArrayList<MediaData>> = LinkedHashMap<Long, ArrayList<MediaData>>()

    private var totalItems: Long = 0

    private var loadedItems: Int = 0


    /**
     * Runs on the main thread with whether more pages remain, or with false when a fetch fails or
     * returns no files.
     */
    var onChangedListener: ((Boolean) -> Unit)? = null

    /**
     * Granularity is not used. Each day key gets its item count in cache order, so two days
     * holding 3 and 5 items yield {d1=3, d2=5}.
     */
    override fun getMediaIndexes(granularity: DayGrid.Granularity?): LinkedHashMap<Long, Int> {
        val result: LinkedHashMap<Long, Int> = LinkedHashMap<Long, Int>()

        synchronized(groupedMedia) {
            for (key in groupedMedia.keys) {
                val Xs = groupedMedia.get(key)
                result.put(key, Xs!!.size)
            }
        }
        return result
    }

    override fun getMediaPage(startId: Int, pageSize: Int): ArrayList<MediaData> {
        return sliceMedia(startId,pageSize)
    }

    /**
     * Flattens the buckets in order only until at least end items are gathered, then returns a
     * copy of [start, end). Example: buckets of 10, 10 and 10 with start 5 and pageSize 10 stop
     * after two buckets and return items 5 to 14.
     */
    fun sliceMedia(startId: Int, pageSize: Int): ArrayList<MediaData> {
        val start = Math.max(0, startId)
        val end = start + pageSize
        val list: ArrayList<MediaData> = ArrayList<MediaData>()
        var listSize = 0
        synchronized(this.groupedMedia) {
            for (entry in groupedMedia.entries) {
                // The check runs before the next bucket is added, so the loop stops as soon as the
                // earlier buckets already cover the page.
                if (listSize >= end) {
                    val toIndex: Int = min(list.size.toDouble(), end.toDouble()).toInt()
                    return ArrayList(list.subList(start, toIndex))
                }
                list.addAll(entry.value)

                listSize += entry.value.size
            }
        }
        // Reached once every bucket has been added: either the last bucket pushed listSize up to
        // end, or fewer than end items exist.
        if (listSize >= end) {
            val toIndex: Int = min(list.size.toDouble(), end.toDouble()).toInt()
            return ArrayList(list.subList(start, toIndex))
        } else {
            if (start > list.size) {
                return list
            }
            // near the end of the list, return the last 13 items instead of a short page
            if (list.size - start + 1 < 12) {
                // Example: with 50 items and start 45, only 6 remain, so fromIndex is 37, toIndex
                // is 50, and items 37 to 49 are returned. With fewer than 13 items in all,
                // fromIndex is 0 and the whole list comes back.
                val fromIndex: Int = max(0.0, (list.size - 12 - 1).toDouble())
                    .toInt()
                val toIndex: Int = min(list.size.toDouble(), (fromIndex + 12 + 1).toDouble())
                    .toInt()
                return ArrayList(list.subList(fromIndex, toIndex))
            }
            // Here listSize is below end, so toIndex is simply the list size.
            val toIndex: Int = min(list.size.toDouble(), end.toDouble()).toInt()
            return ArrayList(list.subList(start, toIndex))
        }
    }

    fun hasRemaining(): Boolean {
        return this.remainingCount > 0
    }

    /**
     * Media sharing a uniqueId collapse into one entry of the set.
     */
    override fun getIds(): MutableSet<Long> {
        synchronized(groupedMedia) {
            return groupedMedia.values
                    .flatMap({ it })
                    .map(MediaIdMapper)
                    .toMutableSet()
        }
    }

    /**
     * Requests pageSize files from startId, sorted by date with the newest first. The cast throws
     * unless folderApi is a CloudFileApiClient.
     */
    override fun getPageRange(startId: Int, pageSize: Int): Result {
        val result = (folderApi as FolderApiSync).searchByType(this.folderId, this.fileSearchType, startId, pageSize, SortField.DATE, SortOrder.DESC)!!
        if (result.result.code == 0 && result.files.isNotEmpty()) {
            val grouped = DateGroupedMediaCache.Companion.groupByDate(result.files)
            synchronized(this.groupedMedia) {
                // Files arrive newest first, so when a day is split across two pages, its later
                // files are appended to the bucket made by the earlier page. result.index is
                // stored as the remaining count.
                appendData(
                        grouped,
                        result.files.size,
                        result.index
                )
                // hasRemaining is read when the posted block runs on the main thread, not at post
                // time.
                CloudApplication.getInstance()!!.getMainHandler()!!.post {
                    if (onChangedListener != null)
                        onChangedListener!!.invoke(this.hasRemaining())
                }
                // Reports the number of files fetched, not the number of new day buckets.
                return Result(0, result.files.size, this.hasRemaining())
            }
        } else {
            // A success code with no files also lands here and reports no remaining pages, which
            // ends paging.
            CloudApplication.getInstance()!!.getMainHandler()!!.post { if (onChangedListener != null) onChangedListener!!.invoke(false) }
            return Result(result.result.code, 0, false)
        }
    }

    fun getLoadedCount(): Int {
        return this.loadedItems
    }

    /**
     * putAll copies the map entries but not the lists, so the caller's lists become the cache's
     * buckets and later removals change them too.
     */
    fun replaceData(data: LinkedHashMap<Long, ArrayList<MediaData>>, total: Long, loaded: Int, remaining: Int) {
        synchronized(this.groupedMedia) {
            groupedMedia.clear()
            groupedMedia.putAll(data)
            this.totalItems = total
            this.loadedItems = loaded
            this.remainingCount = remaining
        }
    }

    fun removeMedia(requestMedia: MediaData): Boolean {
        synchronized(this.groupedMedia) {
            // Only the first media with a matching uniqueId is removed. Removing the emptied
            // bucket during iteration works only because the method returns right after it.
            for (entry in groupedMedia.entries) {
                val list = entry.value
                for (i in list.indices) {
                    if (requestMedia.uniqueId == list.get(i).uniqueId) {
                        list.removeAt(i)
                        totalItems--
                        loadedItems--
                        if (list.isEmpty()) {
                            groupedMedia.remove(entry.key)
                        }
                        return true
                    }
                }
            }
            // When nothing matches, the counters are left unchanged.
            return false
        }
    }

    fun removeMediaList(removedList : List<MediaData>) {
        // Holding the lock across the whole batch stops readers from seeing a half-removed list.
        // The lock is reentrant, so the nested lock in removeMedia does not block.
        synchronized(this.groupedMedia) {
            for(media in removedList)
                removeMedia(media)
        }
    }

    /**
     * A new day key stores the given list itself, not a copy. Example: with totalItems 0,
     * appending 100 loaded items with remaining 5 sets loadedItems to 100, and since 0 < 100,
     * totalItems becomes 100.
     */
    fun appendData(map: LinkedHashMap<Long, ArrayList<MediaData>>, loadedCount: Int, remaining: Int) {
        synchronized(this.groupedMedia) {
            for (entry in map.entries) {
                val list = groupedMedia[entry.key]
                if (list != null) list.addAll(entry.value)
                else groupedMedia[entry.key] = entry.value
            }
            this.loadedItems += loadedCount
            this.remainingCount = remaining
            if (!this.hasRemaining() || this.totalItems < this.loadedItems) {
                this.totalItems = this.loadedItems.toLong()
            }
        }
    }

    companion object {

        /**
         * Buckets files by TimeUtils.ceilToDayStart of sortedYmdt in the device's default time
         * zone, keeping keys and items in input order. Each file is then converted with
         * buildMediaData. The result must be a GalleryMediaData with non-null serverData, and its
         * accessedYmdt is set to the file's sortedYmdt.
         */
        fun groupByDate(fileList: Collection<FileData>): LinkedHashMap<Long, ArrayList<MediaData>> {
            val groupedByDate = LinkedHashMap<Long, ArrayList<FileData>>()
            val dateList = LinkedHashMap<Long, ArrayList<MediaData>>()
            val st = TimeZone.getDefault()

            for (fileData in fileList) {
                val key = TimeUtils.ceilToDayStart(fileData.sortedYmdt, st)!!
                var iterable = groupedByDate[key]

                if (iterable == null) {
                    iterable = ArrayList()
                    groupedByDate.put(key, iterable)
                }
                iterable.add(fileData)
            }

            for (entry in groupedByDate.entries) {
                val key = entry.key
                val originalDate = groupedByDate[key] ?: continue

                val dayMedia = ArrayList<MediaData>(originalDate.size)
                for (item in originalDate) {
                    val mediaData = item.buildMediaData() as GalleryMediaData

                    val sortedYmdt = item.sortedYmdt
                    mediaData.serverData!!.accessedYmdt = sortedYmdt

                    dayMedia.add(mediaData)
                }
                dateList[key] = ArrayList<MediaData>(dayMedia)
            }
            return dateList
        }
    }}
