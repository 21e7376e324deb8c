/*
 * Stand-in for part of Anko (org.jetbrains.anko, not served by any registry here): doAsync, which
 * runs a block on a background thread with an AnkoAsyncContext (AnkoAsyncContext.kt) that holds
 * its receiver weakly; uiThread (AnkoUiThread.kt) brings results back to the main thread.
 */
package org.jetbrains.anko

import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor: ExecutorService by lazy {
    Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors())
}

/**
 * Runs [task] on the shared background pool. A throwable from the task goes to
 * [exceptionHandler] when one is given, and is otherwise dropped.
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> = doAsync(exceptionHandler, backgroundExecutor, task)

/** As above, on the given executor. */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    executorService: ExecutorService,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executorService.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            exceptionHandler?.invoke(thr)
        }
        Unit
    }
}
