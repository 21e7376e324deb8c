/*
 * Runnable that calls the player's showPreviewFrame when run.
 */
package app.transfer.mapping

class CallbackRunnable(
    private val outer: TexturePlayer
) : Runnable {
    override fun run() {
        outer.showPreviewFrame()
    }
}
