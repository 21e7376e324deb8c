package app.transfer.mapping

/**
 * Run on the player's command thread when the screen lets the player go: detaches the playback
 * listener, so no progress reaches a presenter that is being released, then releases the codecs,
 * extractors, audio track and surface and quits the player's threads (this one once it returns).
 */
class PlayerListenerCallback(private val player: TexturePlayer) : () -> Unit {

    override fun invoke() {
        player.listener = null
        player.videoCodec.release()
        player.audioCodec?.release()
        player.audioTrack?.release()
        player.videoExtractor.release()
        player.audioExtractor.release()
        player.surface?.release()
        player.quitThreads()
    }
}
