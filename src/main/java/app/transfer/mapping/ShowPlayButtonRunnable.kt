/*
 * Runnable that sets the play icon on the player's button, then enables the button.
 */
package app.transfer.mapping

import com.skt.prod.cloud.R

class ShowPlayButtonRunnable(
    private val owner: TexturePlayer
) : Runnable {
    override fun run() {
        owner.playView.setPlayButtonImageResource(R.drawable.video_btn_play_selector)
        owner.playView.setPlayButtonEnable(true)
    }
}
