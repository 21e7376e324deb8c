package app.story.editor

import app.transfer.mapping.TexturePlayer

class PlayerProgressListener(private val presenter: BaseVideoDurationSelectPresenter<*>) : TexturePlayer.PlaybackListener {
    override fun onProgress(player: TexturePlayer) {
        val millis = player.currentPositionSec
        val progress = (millis * 1000).toFloat() / player.durationUs
        presenter.updateProgress(progress)

        // Once the selection end is reached, playback jumps back to the selection start.
        if (presenter.progressReached) {
            presenter.seekPlayerDirect(player, presenter.selectStart)
            presenter.updateProgress(0F)
        }
    }
}
