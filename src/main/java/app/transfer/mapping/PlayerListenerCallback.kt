package app.transfer.mapping

/**
 * Run on the player's command thread when the screen lets the player go: detaches the playback
 * listener, so no progress reaches a presenter that is being released.
 */
class PlayerListenerCallback(private val player: TexturePlayer) : () -> Unit {

    override fun invoke() {
        player.listener = null
    }
}
