/*
 * Wires the over-quota objects: createRepository builds an OverQuotaViewModel, and createViewModel
 * wraps it in the policy view model.
 */
package app.overquota

import app.network.api.ApiClient
import app.widget.FolderEvents

class OverQuotaPolicyFactory {
    fun createRepository(preferenceManager: FolderEvents, userApi: ApiClient): OverQuotaViewModel {
        return OverQuotaViewModel(preferenceManager, userApi)
    }

    fun createViewModel(policyRepository: OverQuotaViewModel): OverQuotaPolicyViewModel {
        return OverQuotaPolicyViewModel(
            repository = policyRepository
        )
    }
}
