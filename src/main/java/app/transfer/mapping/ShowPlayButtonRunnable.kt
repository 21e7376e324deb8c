package app.transfer.mapping

import com.skt.prod.cloud.R

/**
 * Sets the play icon and resets the controls. Views must be touched on the UI thread.
 */
class ShowPlayButtonRunnable(
    private val owner: PlaybackPauseTask
) : Runnable {
    override fun run() {
        owner.player.playView.setPlayButtonImageResource(R.drawable.video_btn_play_selector)
        owner.player.playView.resetControls()
    }
}
