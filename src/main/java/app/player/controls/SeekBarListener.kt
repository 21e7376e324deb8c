package app.player.controls

import app.util.TimeUtils
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer
import com.skt.prod.cloud.activities.view.TProgressSeekbar

public class SeekBarListener(@JvmField val controls:CloudVideoPlayView) : TProgressSeekbar.ProgressChangeListener {

    /**
     * -1 means the user has not dragged the bar; this listener resets it after each seek.
     */
    @JvmField
    var seekPosition:Int = -1

    override fun onProgressChanged(progress:Int, fromUser:Boolean) {
        // Progress updates set by code are ignored, so only user drags change seekPosition.
        if(!fromUser) {
            return
        }
        seekPosition = progress

        controls.currentTimeView?.text = TimeUtils.formatDuration(progress)
    }

    override fun onStartTrackingTouch() {
        controls.controller?.pauseForSeek()
    }

    override fun onStopTrackingTouch() {
        controls.controller?.let {
            if(seekPosition != -1) {
                it.seek(seekPosition, -1)
                seekPosition = -1
            }
            // Resume playback if the player is in the started state.
            if(it.mediaPlayer.state == CloudMediaPlayer.State.STARTED) {
                it.resumeAfterSeek()
            }
        }
    }
}
