package app.transfer.mapping

import com.skt.prod.cloud.R

/**
 * Shows the controls with the stop icon. Views must be touched on the UI thread.
 */
class ShowStopButtonRunnable(
    private val owner: PlaybackStartTask
) : Runnable {
    override fun run() {
        owner.player.playView.showControls()
        owner.player.playView.setPlayButtonImageResource(R.drawable.video_btn_stop_selector)
    }
}
