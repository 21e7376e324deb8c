package app.transfer.mapping

/**
 * Shows the preview frame of the seek task owner's player.
 */
class CallbackRunnable(
    private val outer: SeekDecodeTask
) : Runnable {
    override fun run() {
        showPreviewFrame(outer.owner.player)
    }
}
