package app.backup.phone

import b0.a.a
import z.p.w_2
import z.p.x_2

internal class ViewModelFactory constructor(
    private val viewModels: Map<Class<out w_2>, @JvmSuppressWildcards a<w_2>>,
) : x_2.b {
    override fun <T : w_2> a(modelClass: Class<T>): T {
        // Looks up the provider registered for exactly this class.
        return viewModels.get(modelClass)?.get() as T
    }
}
