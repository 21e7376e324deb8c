/*
 * Binds the controller's media player to the surface: it attaches the display on create, detaches
 * it on destroy, and on each change moves or re-seeks playback by player state. With no
 * controller, every callback does nothing.
 */
package app.player.controls

import android.view.SurfaceHolder
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer

public class SurfaceCallback(@JvmField val controls:CloudVideoPlayView) : SurfaceHolder.Callback {

    override fun surfaceChanged(holder:SurfaceHolder, format:Int, width:Int, height:Int) {
        controls.controller?.let {
            when(it.mediaPlayer.state) {
                // An initialized player starts preparing only when isPaused is false.
                CloudMediaPlayer.State.INITIALIZED -> if(!it.isPaused) {
                    it.startPreparing()
                }
                CloudMediaPlayer.State.PREPARED -> {
                    if(!it.isPrepared) {
                        it.startPlayback()
                    }
                    // Seeks to 0 on every change while prepared, even right after starting
                    // playback.
                    it.seek(0, -1)
                }
                CloudMediaPlayer.State.PAUSED -> it.seek(it.position, -1)
                else -> {}
            }
            it.updatePlaybackState()
        }
    }

    override fun surfaceCreated(holder:SurfaceHolder) {
        if(null == holder) {
            return
        }
        controls.controller?.let {
            it.mediaPlayer.setDisplay(holder)
            // Clears any pending seek request once the new surface is attached.
            it.isSeekRequested = false
        }
    }

    override fun surfaceDestroyed(holder:SurfaceHolder) {
        controls.controller?.let {
            it.mediaPlayer.setDisplay(null)
        }
    }
}
