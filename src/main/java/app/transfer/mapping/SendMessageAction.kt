/*
 * Sends messages to the player's input handler. When playing, it sends message 1 with arg1 100,
 * then empty message 4. Otherwise it sends message 1 with arg1 102.
 */
package app.transfer.mapping

class SendMessageAction(
    val player: TexturePlayer,
    private val playing: Boolean
) : Function0<Unit> {
    override fun invoke() {
        if (playing) {
            player.inputHandler.sendMessage(
                player.inputHandler.obtainMessage(1, 100, 0)
            )
            player.inputHandler.sendEmptyMessage(4)
        } else {
            player.inputHandler.sendMessage(
                player.inputHandler.obtainMessage(1, 102, 0)
            )
        }
    }
}
