/*
 * Loops range playback. Each tick converts the position to a fraction of the media duration, and
 * once the presenter flags the selection end, it seeks back to selectStart.
 */
package app.story.editor

import app.transfer.mapping.TexturePlayer

class PlayerProgressListener(val playerOwner: BaseVideoDurationSelectPresenter<*>) : TexturePlayer.PlaybackListener {
    fun onRangePlaybackProgress(player: TexturePlayer) {
        val millis = player.currentPositionMs
        val progress = (millis * 1000).toFloat() / player.durationUs
        playerOwner.updateProgress(progress)

        if (playerOwner.progressReached) {
            playerOwner.seekPlayerDirect(player, playerOwner.selectStart)
            playerOwner.updateProgress(0F)
        }
    }
}
