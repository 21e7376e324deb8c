/*
 * Creates view models by looking up the requested class in an injected map of providers and
 * casting what that provider returns to the requested type.
 */
package app.backup.phone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

internal class ViewModelFactory constructor(
    private val viewModels: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return viewModels.get(modelClass)?.get() as T
    }
}
