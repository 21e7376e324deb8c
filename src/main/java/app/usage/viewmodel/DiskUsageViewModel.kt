/*
 * Holds disk usage state for observers, fed from stored preference values and from a folder event
 * listener registered at construction. refresh fetches the quota from the API and stores capacity,
 * usage and the per-type details string in preferences. A changed details string goes to every
 * registered listener, and this class's listener posts it to detailsData. summary maps each
 * details string into a sorted list of per-type entries headed by an ALL entry and updates range
 * as a side effect.
 */
package app.usage.viewmodel

import androidx.lifecycle.LiveData
import app.account.api.mapping.DiskFilter
import app.account.api.mapping.DiskFilter.DataType
import app.widget.FolderEvents as PreferenceManager
import app.network.api.ApiClient
import app.network.api.ApiClientImpl
import com.skt.prod.cloud.business.CloudPreferenceManager
import org.json.JSONArray
import androidx.lifecycle.MutableLiveData as q
import java.util.Collections

class DiskUsageViewModel(private val userApi: ApiClient, val preferences: PreferenceManager) {
    /**
     * Set only inside the summary mapping, so it stays null until summary has mapped at least one
     * value.
     */
    var range: Pair<Long, Long>? = null
    /**
     * Starts with a pair read from diskUsage and diskCapacity and is later replaced by the pairs
     * that onSizeChanged posts.
     */
    val rangeData: q<Pair<Long, Long>>
    private val detailsData: q<String>
    val summary: LiveData<List<DiskFilter>>


    init {
        // The listener is added to the preference manager's list, which refresh walks. Both
        // callbacks use postValue, so they may be called off the main thread.
        val listener: PreferenceManager.FolderEventListener = object : PreferenceManager.NoOpFolderEvents() {
            override fun onSizeChanged(usedSize: Long, totalSize: Long) {
                rangeData.postValue(Pair(totalSize, usedSize))
            }

            override fun onErrorMessage(details: String) {
                detailsData.postValue(details)
            }
        }


        (preferences as CloudPreferenceManager).listeners.add(listener)
        rangeData = q()
        // setValue stores the initial values at once, so observers see the saved values before any
        // refresh.
        rangeData.setValue(
            Pair(
                (preferences as CloudPreferenceManager).diskUsage,
                (preferences as CloudPreferenceManager).diskCapacity
            )
        )

        detailsData = q()
        detailsData.setValue((preferences as CloudPreferenceManager).detailsOfDisk)

        // Transformations.map runs apply for each new details value while summary is observed, and
        // at that moment it also reads diskUsage and diskCapacity into range.
        summary = androidx.lifecycle.Transformations.map(detailsData, object : androidx.arch.core.util.Function<String, List<DiskFilter>> {
            override fun apply(input: String): List<DiskFilter> {
                range = (
                        Pair(
                            (preferences as CloudPreferenceManager).diskUsage,
                            (preferences as CloudPreferenceManager).diskCapacity
                        )
                        )
                return parseSummary(input)
            }
        })
    }

    /**
     * 디스크 사용 정보의 캐쉬 만료 여부 확인 함수.
     *
     * 갱신 기준 간(10초) 보다 큰 경과시간이 되었는지 테스트 하고 만약
     * 넘었다면 참값을 반환한다.
     *
     * @return 갱신 기준비교  결과.
     */
    val isCacheExpired: Boolean
        get() = (System.currentTimeMillis() - (preferences as CloudPreferenceManager).lastUpdateDetailsOfDiskTime > DISK_USAGE_UPDATE_CYCLE)

    /**
     * An empty string or a parse error gives the fallback list: every ranked type with zero count
     * and size, plus ALL with zeros. Entries parsed before an exception are kept. Example:
     * [{"IMAGE":{"COUNT":3,"SIZE":100}}] gives ALL(3,100), PHOTO(3,100), then the other six types
     * at zero.
     */
    fun parseSummary(value: String): List<DiskFilter> {
        val result: MutableList<DiskFilter> = ArrayList(DATA_TYPE_ORDER.size + 1)
        var total: Long = 0
        var used: Long = 0
        val filters: MutableMap<DataType?, DiskFilter?> = HashMap()
        val success = value.length > 0
        if (success) {
            try {
                val json = JSONArray(value)
                var i = 0
                val size = json.length()
                while (i < size) {
                    val category = json.getJSONObject(i)
                    // Only the first key of each object is read; a key not in the list leaves the
                    // type as ETC.
                    val key = category.keys().next()
                    var type = DataType.ETC
                    if (key != null) {
                        when (key) {
                            "IMAGE" -> type = DataType.PHOTO
                            "VIDEO" -> type = DataType.VIDEO
                            "DOC" -> type = DataType.DOC
                            "AUDIO" -> type = DataType.AUDIO
                            "PHONE" -> type = DataType.PHONE
                            "ETC" -> type = DataType.ETC
                            "TRASH" -> type = DataType.TRASH
                            else -> {}
                        }
                    }
                    val filter = category.getJSONObject(key)
                    val fileCount = filter.getLong("COUNT")
                    val fileSize = filter.getLong("SIZE")
                    // total sums COUNT and used sums SIZE over all entries, duplicate types
                    // included, while filters keeps only the last entry for each type.
                    total += fileCount
                    used += fileSize
                    filters[type] = DiskFilter(type, fileCount, fileSize)
                    ++i
                }
            } catch (ignored: Exception) {
            }
        }
        // The list is built in the HashMap's iteration order, so it is sorted right after; types
        // missing from the JSON get zero-valued entries.
        for (type: DataType? in DATA_TYPE_ORDER.keys) {
            val filter = filters[type]
            result!!.add(filter ?: DiskFilter(type!!, 0, 0))
        }
        Collections.sort(result, DataTypeComparator())
        // ALL is inserted at index 0 after sorting, so the comparator never places it.
        result!!.add(0, DiskFilter(DataType.ALL, total, used))
        return result
    }

    /**
     * Synchronized so that concurrent calls on one instance do not interleave the fetch and the
     * preference writes.
     */
    @Synchronized
    fun refresh(): ApiClient.UsageResult {
        val usage: ApiClient.UsageResult = (userApi as ApiClientImpl).getQuota()

        // On a nonzero code nothing is stored and the timestamp stays old, so isCacheExpired keeps
        // reporting expiry; the usage is returned either way.
        if (usage.result.code == 0) {
            val used = usage.used
            val total = usage.limit
            val details = usage.unit
            (preferences as CloudPreferenceManager).setDiskCapacityAndUsage(used, total)
            // Listeners are notified only when the details string differs from the stored one,
            // which defaults to empty, so an unchanged string causes no new summary.
            if (!(preferences as CloudPreferenceManager).getString(
                    CloudPreferenceManager.PreferenceKey.DETAILS_OF_DISK.toString(),
                    ""
                ).equals(details)
            ) {
                (preferences as CloudPreferenceManager).put(
                    CloudPreferenceManager.PreferenceKey.DETAILS_OF_DISK.toString(),
                    details
                )
                for (listener: PreferenceManager.FolderEventListener in (preferences as CloudPreferenceManager).listeners) {
                    listener.onErrorMessage(details)
                }
            }
            (preferences as CloudPreferenceManager).setLastUpdateDetailsOfDiskTime(System.currentTimeMillis())
        }
        return usage
    }

    private class DataTypeComparator : Comparator<DiskFilter?> {
        override fun compare(o1: DiskFilter?, o2: DiskFilter?): Int {
            // Entries with folderId 0 sort after those with a positive folderId. Otherwise entries
            // are ordered by DATA_TYPE_ORDER rank, and a type absent from the map compares as
            // equal.
            if (o1!!.folderId == 0L && o2!!.folderId > 0) {
                return 1
            } else if (o1.folderId > 0 && o2!!.folderId == 0L) {
                return -1
            }
            val rank1 = DATA_TYPE_ORDER[o1.type]
            val rank2 = DATA_TYPE_ORDER[o2!!.type]
            if (rank1 == null || rank2 == null) {
                return 0
            }
            if (rank1.compareTo(rank2) < 0) {
                return -1
            } else if (rank1.compareTo(rank2) > 0) {
                return 1
            }
            return 0
        }
    }

    companion object {
        /** 디스크 사용량 정보를 갱신하는 주기(밀리초)  */
        private val DISK_USAGE_UPDATE_CYCLE: Long = 10000
        /**
         * The ranks set the display order from PHOTO to TRASH, and the key set decides which types
         * parseSummary always includes.
         */
        private val DATA_TYPE_ORDER: HashMap<DataType, Int> = object : HashMap<DataType, Int>() {
            init {
                put(DataType.PHOTO, 1)
                put(DataType.VIDEO, 2)
                put(DataType.DOC, 3)
                put(DataType.AUDIO, 4)
                put(DataType.PHONE, 5)
                put(DataType.ETC, 6)
                put(DataType.TRASH, 7)
            }
        }
    }
}
