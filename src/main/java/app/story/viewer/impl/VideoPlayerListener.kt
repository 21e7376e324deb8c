/*
 * Routes video view events to the presenter held by a PrepareMovieTask. onPrepared shows a
 * playback failure toast and finishes the view. The start, pause and completion handlers drive
 * PlayStatTracker logging. onBuffering starts the player, restores the held position and starts
 * the video.
 */
package app.story.viewer.impl

import android.widget.Toast

import app.player.controls.VideoViewListener
import app.story.tracking.PlayStatTracker
import app.toast.CloudToast
import app.util.CloudUtils
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudVideoViewController
import com.skt.prod.cloud.model.PlayItem

internal class VideoPlayerListener(private val presenter: PrepareMovieTask) : VideoViewListener {
    override fun onPrepared(controller: CloudVideoViewController) {
        val prevState = controller.mVideoPlayer.prevState
        // The retry wording is used only when the player's previous state was STARTED.
        if (prevState == CloudMediaPlayer.State.STARTED) {
            CloudToast.show(R.string.viewer_fail_play_retry_desc_and, Toast.LENGTH_SHORT)
        } else {
            CloudToast.show(R.string.viewer_play_fail_desc, Toast.LENGTH_SHORT)
        }

        val view = presenter.presenter.viewRef.get()
        if (view != null) {
            view.onReady()
            view.finish()
        }
    }

    override fun onStarted(controller: CloudVideoViewController) {
        presenter.presenter.feed?.let {
            PlayStatTracker.logger.startPlay(it)
        }
    }

    override fun onPaused(controller: CloudVideoViewController) {
        presenter.presenter.apply {
            feed?.let {
                // Passes the current controller position to playMovie before ending the stat
                // session; nothing runs when feed is null.
                playMovie(it, controller.position.toLong())
                PlayStatTracker.logger.endPlay()
            }

        }
    }

    override fun onCompleted(controller: CloudVideoViewController) {
        presenter.presenter.viewRef.get()?.stopVideo()
        presenter.presenter.feed?.let {
            PlayStatTracker.logger.endPlay()
        }

        // Off the main thread, looks up the played record for the feed's story-movie key.
        CloudUtils.startThread {
            presenter.presenter.feed?.let {
                val playStat = PlayItem.newStoryMovie(it)
                presenter.presenter.playedVideoDao.hasPlayed(playStat.key)
            }
        }
    }

    override fun onError(controller: CloudVideoViewController) {
    }

    override fun onBuffering(controller: CloudVideoViewController) {
        controller.startPlayer()
        // Seeks only when no seek is pending and the held position is positive, e.g. 15000 calls
        // seek(15000, -1), while 0 leaves the position unchanged.
        if (!controller.isSeekRequested) {
            val pos = presenter.holder.element
            if (pos > 0) {
                controller.seek(pos.toInt(), -1)
            }
        }


        presenter.presenter.viewRef.get()?.let {
            it.onReady()
            it.startVideo()
        }
    }

    override fun onReleased(controller: CloudVideoViewController) {}
}
