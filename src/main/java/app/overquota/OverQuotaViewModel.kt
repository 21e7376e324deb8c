/*
 * Holds disk-overuse and over-quota-policy state as LiveData. Both values are seeded lazily from
 * the preference manager and then kept current by a listener registered at construction.
 * updateQuota fetches storage figures from the API and stores them in the preference manager when
 * the call succeeds.
 */
package app.overquota

import androidx.lifecycle.MutableLiveData
import app.network.api.ApiClient
import app.network.api.ApiClientImpl
import app.util.CloudUtils.lazyProvider as fastLazy
import app.widget.FolderEvents
import com.skt.prod.cloud.business.CloudPreferenceManager

class OverQuotaViewModel(private val preferenceManager: FolderEvents, private val userApi: ApiClient) {

    val applyOverQuotaPolicy: MutableLiveData<OverQuotaPolicy?> by fastLazy {
        MutableLiveData<OverQuotaPolicy?>(OverQuotaPolicy.parseJson((preferenceManager as CloudPreferenceManager).getOverQuotaUserPolicy()))
    }

    /**
     * Over-usage needs positive usage at or above capacity. For example, 0 used of 0 gives false,
     * and 10 GB used of 10 GB gives true.
     */
    val isOverDiskUsage: MutableLiveData<Boolean> by fastLazy {
        MutableLiveData<Boolean>((preferenceManager as CloudPreferenceManager).diskUsage > 0
                && preferenceManager.diskUsage >= preferenceManager.diskCapacity)
    }

    /**
     * The listener calls postValue rather than setValue, so it can be called from any thread.
     */
    init {
        (preferenceManager as CloudPreferenceManager).apply {
            // The callbacks come on the thread that stored the values (often a background task),
            // so they post to the main thread. The manager hands every listener the backup events too.
            listeners.add(object : FolderEvents.FolderEventListener, FolderEvents.BackupEventListener {
                override fun onSizeChanged(capacity: Long, used: Long) {
                    isOverDiskUsage.postValue(used > 0 && used >= capacity)
                }
                override fun onLabelChanged(label: String?) {
                    applyOverQuotaPolicy.postValue(OverQuotaPolicy.parseJson(label))
                }
            })
        }
    }

    /**
     * Fetches only when forced or when stored usage is strictly greater than capacity. For
     * example, 10 GB used of 10 GB is reported as over usage but does not trigger a fetch here.
     * The result is stored only when the response code is 0.
     */
    fun updateQuota(loadImmediate: Boolean) {
        if (loadImmediate || (preferenceManager as CloudPreferenceManager).diskCapacity < preferenceManager.diskUsage) {
            (userApi as ApiClientImpl).getStorageInfo().apply {
                if (result.code == 0) {
                    (preferenceManager as CloudPreferenceManager).setDiskCapacityAndUsage(used, total)
                }
            }
        }
    }
}
