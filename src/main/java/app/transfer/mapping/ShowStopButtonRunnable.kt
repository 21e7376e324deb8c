/*
 * Runnable that enables the player's button and sets its stop icon, the same steps as
 * ShowStopButtonOnUiRunnable.
 */
package app.transfer.mapping

import com.skt.prod.cloud.R

class ShowStopButtonRunnable(
    private val owner: TexturePlayer
) : Runnable {
    override fun run() {
        owner.playView.setPlayButtonEnable(true)
        owner.playView.setPlayButtonImageResource(R.drawable.video_btn_stop_selector)
    }
}
