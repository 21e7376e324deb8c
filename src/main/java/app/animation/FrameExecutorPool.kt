/*
 * Process-wide set of three single-thread decode executors, created on first access through the
 * holder object, from which each provider takes one in turn.
 */
package app.animation

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class FrameExecutorPool private constructor() {
    internal val executors: Array<ExecutorService> = arrayOf(
        Executors.newSingleThreadExecutor(),
        Executors.newSingleThreadExecutor(),
        Executors.newSingleThreadExecutor()
    )
    /**
     * Shared round-robin counter, advanced and reset by each provider at construction.
     */
    internal val nextIndex = AtomicInteger(0)

    companion object {
        val instance: FrameExecutorPool
            get() = Holder.INSTANCE
    }


    private object Holder {
        val INSTANCE: FrameExecutorPool = FrameExecutorPool()
    }
}
