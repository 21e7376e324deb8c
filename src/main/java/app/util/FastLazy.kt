package app.util

/**
 * A lazy value for single-threaded use (the main thread): no locking around the first read.
 */
fun <T> fastLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
