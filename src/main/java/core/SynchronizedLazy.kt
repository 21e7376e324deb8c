/*
 * Lazy value computed at most once under a lock, using double-checked reads of a volatile field.
 */
package core

import java.io.Serializable

/** Marks a SynchronizedLazy whose value has not been computed yet. */
private object UNINITIALIZED_VALUE

class SynchronizedLazy<out T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile private var valueField: Any? = UNINITIALIZED_VALUE
    /**
     * Locks on this instance when no lock object is given.
     */
    private val lock = lock ?: this

    override val value: T
        get() {
            val _v1 = valueField
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                val _v2 = valueField
                if (_v2 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    // If the initializer throws, valueField stays unset and the initializer is
                    // kept, so the next access tries again.
                    val typedValue = initializer!!()
                    valueField = typedValue
                    // Dropped after success so whatever the lambda holds can be garbage collected.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = valueField !== UNINITIALIZED_VALUE

    /**
     * Does not trigger computation; it reads the value only when it is already set.
     */
    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}
