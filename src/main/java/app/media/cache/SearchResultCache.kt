/*
 * Caches search results in memory as lists of media keyed by day, and fills the cache page by page
 * from the search API. getPageRange fetches the next batch, using extraParams as the continuation
 * cursor, groups it by day, and appends it under a lock on sortedMap. It then posts resultListener
 * to the application handler. The grid reads the same map through getIds, getMediaIndexes and
 * getMediaRange, and removals and setData change it under that same lock. totalCount and
 * loadedCount follow every append and removal.
 */
package app.media.cache

import app.calendar.grid.DayGrid
import app.cloud.search.model.SearchResponse as SearchApi
import app.cloud.search.model.SearchQuery
import app.club.ClubMediaManager.Result
import app.search.MediaType
import app.util.TimeUtils
import com.skt.prod.cloud.activities.search.SearchActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.GalleryMediaData
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.cloud.network.protocol.search.CloudSearchApi
import java.util.TimeZone

class SearchResultCache(
    val searchKeywordModel: SearchActivity.SearchKeywordModel,
    val mediaFilter: MediaType?,
    var extraParams: HashMap<String, String>?,
    val searchApi: SearchApi
) : MediaSource() {

    companion object {
        /**
         * Files are bucketed by the day start of sortedYmdt in the default time zone. Kotlin's
         * mutableMapOf keeps insertion order, so days appear in the order of their first file.
         * Four files on two days give two keys in server order. Each file is cast to
         * GalleryMediaData, and any other type throws.
         */
        fun groupByDate(fileList: Collection<FileData>): LinkedHashMap<Long, ArrayList<MediaData>> {
            val groupedFiles = mutableMapOf<Long, MutableList<FileData>>()
            val clubMediaMap = LinkedHashMap<Long, ArrayList<MediaData>>()

            val timeZone = TimeZone.getDefault()
            fileList.forEach { file ->
                val key = TimeUtils.ceilToDayStart(file.sortedYmdt, timeZone)
                val dataList = groupedFiles.getOrPut(key) { mutableListOf() }
                dataList.add(file)
            }

            groupedFiles.forEach { (key: Long, value: List<FileData>) ->
                val dataList: List<MediaData> = value.map {
                    val data = it.buildMediaData() as GalleryMediaData
                    data.serverData.accessedYmdt = it.sortedYmdt
                    data
                }
                clubMediaMap[key] = ArrayList(dataList)
            }

            return clubMediaMap
        }
    }

    /**
     * The map is also the lock object for all reads and writes. Keys keep insertion order and are
     * not re-sorted.
     */
    val sortedMap: LinkedHashMap<Long, ArrayList<MediaData>>
    var totalCount: Long = 0

    var loadedCount = 0

    /**
     * The Boolean passed in is whether another page's cursor is held.
     */
    var resultListener: ((updateMaxName: Boolean) -> Unit)? = null

    init {
        this.sortedMap = LinkedHashMap()
    }

    fun hasExtraParams(): Boolean {
        return extraParams != null
    }

    override fun getIds(): Set<Long> {
        synchronized(this.sortedMap) {
            // Ids are collected into a set, so duplicate ids collapse to one.
            return sortedMap.values.flatten().mapTo(mutableSetOf(), MediaData::getUniqueId)
        }
    }

    override fun getMediaIndexes(granularity: DayGrid.Granularity): LinkedHashMap<Long, Int> {
        val map: LinkedHashMap<Long, Int> = LinkedHashMap()
        synchronized(this.sortedMap) {
            for (entry: MutableMap.MutableEntry<Long, ArrayList<MediaData>> in this.sortedMap.entries) {
                // Without date headers (NONE) the grid lays all media out as one group, as the
                // database's ungrouped count does.
                val key = if (granularity == DayGrid.Granularity.NONE) sortedMap.keys.first() else entry.key
                // Groups of 3 under key A and 2 under key B give {A:5} for NONE and {A:3, B:2}
                // otherwise.
                map[key] = (map[key] ?: 0) + entry.value.size
            }
        }
        return map
    }

    override fun getMediaPage(
        start: Int,
        count: Int
    ): ArrayList<MediaData> {
        return getMediaRange(start, count)
    }

    fun getMediaRange(start: Int, count: Int) : ArrayList<MediaData> {
        val newStart = if (start < 0) 0 else start
        val end = newStart + count
        val mediaList = ArrayList<MediaData>()
        var dataCount = 0
        synchronized(this.sortedMap) {
            for (entry in this.sortedMap.entries) {
                // Whole groups are added, so mediaList can run past end, and subList clips it.
                // With start 10, count 5 and groups of 8, the loop stops after 16 items and
                // returns indices 10 to 14.
                if (dataCount >= end) {
                    return ArrayList(mediaList.subList(newStart, minOf(mediaList.size, end)))
                }
                mediaList.addAll(entry.value)
                dataCount += entry.value.size
            }
        }

        if (dataCount >= end) {
            return ArrayList(mediaList.subList(newStart, minOf(mediaList.size, end)))
        }

        // A start past everything loaded returns the whole loaded list.
        if (newStart > mediaList.size) {
            return mediaList
        }

        val pageDelta = 12

        // Too few items left after the start: return the last page instead
        if (mediaList.size - newStart + 1 < pageDelta) {
            // Example with 20 loaded items and start 15: 20-15+1 = 6 is under 12, so the slice
            // runs from max(0, 20-13) = 7 to min(20, 7+13) = 20, giving 13 items.
            val newStartIndex = maxOf(0, mediaList.size - pageDelta - 1)
            val newEnd = minOf(mediaList.size, newStartIndex + pageDelta + 1)
            return ArrayList(mediaList.subList(newStartIndex, newEnd))
        }

        // Reached when fewer than end items are loaded but at least 12 remain after start.
        return ArrayList(mediaList.subList(newStart, minOf(mediaList.size, end)))
    }

    /**
     * start is not used. The next count items are requested with extraParams as the cursor, and
     * results are always sorted by date, newest first. With no mediaFilter, an image search runs
     * on the keyword model; otherwise a file search runs for that media type with a null query.
     */
    override fun getPageRange(start: Int, count: Int): Result {
        val o: SearchApi.FileListResponse
        val searchSourceType = searchKeywordModel.sourceType?.code
        val searchSourceTier = searchKeywordModel.source?.code
        val displayMode = searchKeywordModel.displayMode?.code

        if (mediaFilter == null) {
            o = (searchApi as CloudSearchApi).searchImages(
                SearchQuery.create(searchKeywordModel),
                count,
                "SORTED_DATE_DESC",
                searchSourceType,
                searchSourceTier,
                displayMode,
                extraParams
            )
        } else {
            o = (searchApi as CloudSearchApi).searchFiles(
                null,
                mediaFilter,
                count,
                "SORTED_DATE_DESC",
                searchSourceType,
                searchSourceTier,
                displayMode,
                extraParams
            )
        }

        // Only a successful, non-empty response is cached. Its cursorParams replace extraParams
        // and become the next call's cursor.
        if (o.result.code == 0 && o.list.isNotEmpty()) {
            val map = groupByDate(o.list)
            synchronized(this.sortedMap) {
                appendData(
                    map,
                    o.list.size,
                    o.cursorParams
                )

                // The listener is posted, not called, so it runs on the handler's thread after
                // this method has returned.
                CloudApplication.getInstance().handler.post(Runnable { this.resultListener?.invoke(this.hasExtraParams()) })
                return Result(0, o.list.size, hasExtraParams())
            }
        } else {
            // An error and an empty successful list are both reported as no more data. The server
            // code is passed through, which is 0 when the list is empty.
            CloudApplication.getInstance().handler.post(Runnable { this.resultListener?.invoke(false) })
            return Result(o.result.code, 0, false)
        }

    }

    fun getAllMedia(): ArrayList<MediaData> {
        synchronized(this.sortedMap) {
            val result: ArrayList<MediaData> = ArrayList<MediaData>()
            for (entry: MutableMap.MutableEntry<Long, ArrayList<MediaData>> in sortedMap.entries) {
                result.addAll(entry.value)
            }
            return ArrayList<MediaData>(result)
        }
    }

    fun getCount(): Long {
        // Template tiers count only what has been loaded.
        if (searchKeywordModel.source?.isTemplateTier() == true) {
            return loadedCount.toLong()
        }
        return totalCount
    }

    fun setData(
        data: LinkedHashMap<Long, ArrayList<MediaData>>,
        totalCount: Long,
        loadedCount: Int,
        extraParams: HashMap<String, String>?
    ) {
        synchronized(this.sortedMap) {
            // The existing map is refilled rather than replaced, because it is the lock object.
            this.sortedMap.clear()
            this.sortedMap.putAll(data)
            this.totalCount = totalCount
            this.loadedCount = loadedCount
            this.extraParams = extraParams
        }
    }

    fun removeMedia(requestMedia: MediaData): Boolean {
        synchronized(this.sortedMap) {
            // At most one item is removed, the first with a matching id. The immediate return also
            // keeps the iteration from continuing after sortedMap.remove changes the map.
            for (ymdtEntry in sortedMap) {
                for (i in ymdtEntry.value.indices) {
                    if (requestMedia.uniqueId == ymdtEntry.value[i].uniqueId) {
                        ymdtEntry.value.removeAt(i)
                        totalCount -= 1
                        loadedCount -= 1
                        if (ymdtEntry.value.isEmpty()) {
                            sortedMap.remove(ymdtEntry.key)
                        }
                        return true
                    }
                }
            }
            return false
        }
    }

    fun removeMediaList(removedList: List<MediaData>) {
        synchronized(this.sortedMap) {
            // Kotlin's synchronized is reentrant, so the nested lock in removeMedia does not
            // block. Items that are not found are skipped silently.
            removedList.forEach { data ->
                removeMedia(data)
            }
        }
    }

    fun appendData(
        map: LinkedHashMap<Long, ArrayList<MediaData>>,
        loadedCount: Int,
        extraParams: HashMap<String, String>?
    ) {
        synchronized(this.sortedMap) {
            for (entry in map.entries) {
                // Items for a day already present are appended to its list. New days are added at
                // the end with the caller's list itself.
                val dataList = sortedMap[entry.key]?.apply {
                    addAll(entry.value)
                }

                if (dataList == null) {
                    sortedMap[entry.key] = entry.value
                }
            }

            this.loadedCount += loadedCount
            this.extraParams = extraParams
            // With no cursor, everything is loaded, so total becomes loaded. Otherwise total is
            // only raised to at least loaded. With total 100 and loaded 40+30, a cursor keeps 100,
            // and no cursor gives 70.
            if (!hasExtraParams() || this.totalCount < this.loadedCount) {
                this.totalCount = this.loadedCount.toLong()
            }
        }
    }

    /**
     * Adds media loaded elsewhere, grouped by the day of each item's timestamp, after the loaded
     * ones.
     */
    fun addMedia(items: List<MediaData>) {
        // Days are keyed by timestamp here, not sortedYmdt.
        val timeZone = TimeZone.getDefault()
        val map = LinkedHashMap<Long, ArrayList<MediaData>>()
        items.forEach {
            map.getOrPut(TimeUtils.ceilToDayStart(it.timestamp, timeZone)) { ArrayList() }.add(it)
        }
        // The current extraParams is passed back, so the cursor is left unchanged.
        appendData(map, items.size, extraParams)
    }
}
