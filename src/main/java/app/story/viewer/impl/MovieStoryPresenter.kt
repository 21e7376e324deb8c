/*
 * Presents a movie story. attachView reads the MovieProperty from the launch intent, passes its
 * creation type to the view, starts LoadThumbnailTask for its thumbnail and prunes old played-time
 * entries on a separate thread. The player and prepareTask fields are held so onFinished can
 * release the player and cancel any pending preparation. playMovie saves a playback position under
 * the movie's PlayItem key, and releasePlayer tears the player down and returns the view to its
 * loading state.
 */
package app.story.viewer.impl

import android.util.Log

import app.auth.AuthManager
import app.cloud.dao.PlayedVideoDAO
import app.cloud.story.StoryListener
import app.media.payloads.StoryResults
import app.story.animation.VideoPresenter as VideoContract
import app.story.animation.VideoView
import app.story.viewer.base.StoryPresenter
import app.util.CloudUtils
import app.util.ResultTask
import app.util2.Logger
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudVideoViewController
import com.skt.prod.cloud.model.PlayItem
import com.skt.prod.cloud.model.story.MovieProperty

class MovieStoryPresenter constructor(val storyManager2: StoryListener,
                                      authManager: AuthManager,
                                      val playedVideoDao: PlayedVideoDAO
)
    : StoryPresenter<VideoView, MovieProperty>(storyManager2), VideoContract {
    var prepareTask: ResultTask<StoryResults.DeliveryResult>? = null
    var player: CloudVideoViewController? = null

    override fun attachView(view: VideoView) {
        super.attachView(view)

        feed = view.launchIntent
                .getParcelableExtra<MovieProperty>("extra_movie_data_key")

        if (feed == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("MovieStoryViewPresenter",
                        "onViewCreated(), Failed to get stream file from intent")
            }
            view.finish()
            return
        }

        // feed is non-null after the check above, and the property must also carry a creationType.
        viewRef.get()?.creationType = feed!!.creationType!!

        val uri = feed!!.thumbnailUri
        // A missing thumbnail finishes the view but does not return, so the cleanup thread below
        // still starts.
        if (uri == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("MovieStoryViewPresenter",
                        "prepareImage(), Movie thumbnail uri is null")
            }
            viewRef.get()?.finish()
        } else {
            LoadThumbnailTask(this, uri)
                   .executeParallel(null)
        }
        CloudUtils.startThread(block = object : () -> Unit {
            override fun invoke() {
                playedVideoDao.deleteOldEntries()
            }
        })
    }

    override fun onFinished() {
        player?.release()
        // Cancels with interruption; a null prepareTask is skipped.
        prepareTask?.run {
            cancel(true)
        }
    }

    fun releasePlayer() {
        player?.apply {
            pauseIfPlaying()
            release()
        }

        // Cleared so a later onFinished does not release the same player again.
        player = null

        viewRef.get()?.apply {
            stopVideo()
            showLoading()
        }
    }

    fun playMovie(movie: MovieProperty, position: Long) {
        // The DAO write runs off the calling thread, and the position is stored exactly as passed
        // in.
        CloudUtils.startThread(block = object : () -> Unit {
            override fun invoke() {
                val key = PlayItem.newStoryMovie(movie).key
                playedVideoDao.savePlayedTime(key, position)
            }
        })
    }
}
