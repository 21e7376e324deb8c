/*
 * Cancels, with interruption, every recorded task future of one provider.
 */
package app.animation

class CancelRequestsRunnable(private val provider: AnimateImageProvider) : Runnable {
    override fun run() {
        for (future in provider.requestTaskMap.values) {
            future.cancel(true)
        }
    }
}
