/*
 * When run, calls deleteOldEntries on the activity's mPlayedVideoDAO and keeps no other state.
 */
package app.player

import com.skt.prod.cloud.activities.contentsplayer.CloudVideoPlayerActivity

public class PlayerStarter(@JvmField val activity: CloudVideoPlayerActivity) : Runnable {

    override fun run() {
        activity.mPlayedVideoDAO.deleteOldEntries()
    }

}
