/*
 * Merges the repository's policy and over-disk-usage LiveData into one OverQuotaPolicy stream,
 * starting from the default. A change in either source recomputes the policy, but nothing is
 * published until startObserving is called.
 */
package app.overquota

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class OverQuotaPolicyViewModel(val repository: OverQuotaViewModel) :
    MediatorLiveData<OverQuotaPolicy>() {

    private val policyLiveData: LiveData<OverQuotaPolicy?> =
        repository.applyOverQuotaPolicy
    private val isOverQuotaLiveData: LiveData<Boolean> =
        repository.isOverDiskUsage
    private var isObserving = false

    init {
        addSource(policyLiveData) { updatePolicy() }
        addSource(isOverQuotaLiveData) { updatePolicy() }

        setValue(OverQuotaPolicy())
    }

    override fun onInactive() {
        super.onInactive()
    }

    private fun updatePolicy() {
        // A policy applies only while usage is over quota; otherwise, or before any policy
        // arrives, the all-false default is used.
        val policy = if (isOverQuotaLiveData.getValue() == true)
            policyLiveData.getValue() ?: OverQuotaPolicy()
        else
            OverQuotaPolicy()

        // Changes that arrive before startObserving are dropped, but startObserving recomputes
        // from the current source values.
        if (isObserving == false)
            return

        // The equality check keeps observers from getting an identical policy twice.
        if (policy != this.value) {
            this.value = policy
        }
    }

    /** Starts publishing policy changes, once; the first call publishes the current policy. */
    fun startObserving() {
        if (!isObserving) {
            isObserving = true
            updatePolicy()
        }
    }
}
