/*
 * Backs an over-quota notice screen by deriving display LiveData from a disk usage repository. The
 * repository's range pair feeds the free amount, notice text, usage text and percentage. Its
 * summary list feeds the per-category items and an aggregated remainder size. The category items
 * are built once in init against that summary source, and the details toggle drives their
 * visibility. Click handlers log a stat event, then either refresh the repository on a background
 * thread or flip the expanded state.
 */
package app.filter

import androidx.core.text.HtmlCompat
import android.content.Context
import android.text.Spanned
import android.view.View
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.account.api.mapping.DiskFilter
import app.network.api.ApiClient
import app.toast.CloudToast
import app.usage.viewmodel.DiskUsageViewModel
import app.util.Utilities
import app.widget.FolderEvents
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.lib.stat.StatManager

class OverQuotaViewModel(userApi: ApiClient, preferenceManager: FolderEvents) : ViewModel() {
    private val repository = DiskUsageViewModel(userApi, preferenceManager)
    private val applicationContext: Context by lazy { CloudApplication.getInstance().getApplicationContext() }
    val statPage: String = "overcapacity.main"

    /**
     * This is positive when the pair's first value exceeds its second. For example, (12, 10) gives
     * 2, which makes hasOverQuota true and selects the formatted notice text.
     */
    val freeSize: LiveData<Long> = Transformations.map(repository.rangeData) { it.first - it.second }
    val hasOverQuota: LiveData<Boolean> = Transformations.map(freeSize) { it > 0 }
    val noticeText: LiveData<Spanned> = Transformations.map(freeSize) {
        if (it > 0) {
            HtmlCompat.fromHtml(applicationContext.getResources().getString(R.string.overquota_notice_content_format_and, Utilities.formatFileSize(it)), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            return@map HtmlCompat.fromHtml(applicationContext.getResources().getString(R.string.overquota_notice_content_solved_desc), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }

    private val usageText: LiveData<String> = Transformations.map(repository.rangeData) {
        String.format("%s / %s", applicationContext.getString(R.string.setting_storage_usage_format_and, Utilities.formatFileSize(it.first)), Utilities.formatFileSize(it.second))
    }

    /**
     * For example, (50, 200) gives 25. A zero first value gives 0, and a zero second value or a
     * first value at or above the second caps the result at 100.
     */
    private val usagePercent: LiveData<Int> = Transformations.map(repository.rangeData) { (first, second) ->
        return@map when {
            first == 0L -> 0
            (second == 0L || first - second >= 0) -> 100
            else -> (first * 100 / second).toInt()
        }
    }

    private val detailsExpanded = MutableLiveData<Boolean>().apply { value = false }
    val detailsVisible: LiveData<Boolean> = MutableLiveData<Boolean>().apply { value = true }
    private val detailItems = ArrayList<DiskCategoryItem>()

    /**
     * Adds the count field of every summary entry from index 3 onward, so a list of three or fewer
     * entries yields 0.
     */
    private val etcSizeText: LiveData<String> = Transformations.map(repository.summary) {
        val begin = 3
        val size = it.size
        var result: Long = 0
        for (i in begin until size) {
            result += it.get(i).count
        }

        return@map String.format("%s %s", applicationContext.getString(R.string.overquota_category_etc), Utilities.formatFileSize(result))
    }

    init {
        run {
            val length = DiskFilter.DataType.values().size
            for (i in 0..length) {
                detailItems.add(DiskCategoryItem(repository.summary, i))
            }
            // Item 2 starts hidden and is shown or hidden again by onDetailsToggle. The item at
            // the last enum position starts hidden, and nothing here shows it again.
            detailItems[2].visible.value = false
            detailItems[length - 1].visible.value = false
        }
    }

    fun getStorageQuota(): ApiClient.UsageResult {
        return repository.refresh()
    }

    fun getUsageText(): LiveData<String> {
        return usageText
    }

    fun getUsagePercent(): LiveData<Int> {
        return usagePercent
    }

    fun getDetailsExpanded(): LiveData<Boolean> {
        return detailsExpanded
    }

    fun getEtcSizeText(): LiveData<String> {
        return etcSizeText
    }

    /**
     * Returns (count, size) of the first item whose type is TRASH, or (0, 0) when none matches.
     * This includes any call made before typeName has been observed.
     */
    fun getTrashUsage(): Pair<Long, Long> {
        for (item in detailItems) {
            if (item.type == DiskFilter.DataType.TRASH)
                return Pair(item.count, item.size)
        }
        return Pair(0L, 0L)
    }

    fun getDetailItem(index: Int): DiskCategoryItem {
        return detailItems[index]
    }

    fun onUpdateClick(view: View) {
        (CloudApplication.getInstance().getNetworkService() as StatManager).logEvent(statPage, "update", "tap")
        // The refresh runs off the main thread. A non-zero result code, or a cache that has not
        // expired, shows the same retry toast.
        if (repository.isCacheExpired) {
            Thread {
                val result = getStorageQuota().result.code
                if (result != 0) {
                    CloudToast.showToast(applicationContext.getString(R.string.common_retry_few_minute_desc), Toast.LENGTH_SHORT)
                }
            }.start()
        } else
            CloudToast.showToast(applicationContext.getString(R.string.common_retry_few_minute_desc), Toast.LENGTH_SHORT)
    }

    fun onDetailsToggle(view: View) {
        val boolean = detailsExpanded.value ?: false
        (CloudApplication.getInstance().getNetworkService() as StatManager).logEvent(statPage, if (!boolean) "moreinfo" else "shorteninfo", "tap")
        // Keeps item 2's visibility equal to the new expanded state.
        detailsExpanded.value = !boolean
        detailItems.get(2).visible.value    = !boolean
    }

    fun hasQuotaChanged(): Boolean {
        val pref = (repository.preferences as CloudPreferenceManager)
        // True when either stored preference value differs from the matching value in the
        // repository's current range pair.
        return pref.diskUsage != repository.range?.first || pref.diskCapacity != repository.range?.second
    }
}
