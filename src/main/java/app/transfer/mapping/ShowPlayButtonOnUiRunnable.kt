/*
 * Runnable posted by DecoderRestartAction that sets the play icon on the play view and shows the
 * view with CloudTexturePlayView.SHOW.
 */
package app.transfer.mapping

import com.skt.prod.cloud.R
import com.skt.prod.cloud.util.video.view.CloudTexturePlayView

class ShowPlayButtonOnUiRunnable(
    private val owner: DecoderRestartAction
) : Runnable {
    override fun run() {
        owner.player.playView.setPlayButtonImageResource(R.drawable.video_btn_play_selector)
        owner.player.playView.setState(CloudTexturePlayView.SHOW)
    }
}
