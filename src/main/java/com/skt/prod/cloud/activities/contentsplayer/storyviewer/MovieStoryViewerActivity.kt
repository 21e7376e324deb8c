/*
 * Shows a movie story as a centered thumbnail with a play button, and swaps in a full-screen video
 * player when playback starts. onCreate builds the views, reads a MovieProperty from the launch
 * intent to size the thumbnail, and attaches a MovieStoryPresenter last. Tapping play releases any
 * old player, reads videoController to get a fresh CloudVideoViewController backed by a new,
 * invisible CloudVideoPlayView, and runs a PrepareMovieTask from position 0. startVideo reveals
 * that player, while stopVideo removes it and restores the thumbnail. videoPlayerView is the
 * shared handle that pause, resume and back handling act on.
 */
package com.skt.prod.cloud.activities.contentsplayer.storyviewer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.base.AppContext
import app.util2.Logger
import app.startup.BaseCloudApplication
import app.auth.AuthManager
import app.cloud.story.StoryListener
import app.cloud.dao.PlayedVideoDAO
import app.di.activities.AppComponent
import app.story.util.StoryLayout
import app.media.tile.OptionType
import app.story.animation.VideoPresenter as VideoContract
import app.story.animation.VideoView
import app.story.viewer.base.BaseStoryViewerActivity
import app.story.viewer.impl.MovieStoryPresenter
import app.story.viewer.impl.PrepareMovieTask
import app.player.controls.CloudVideoPlayView
import app.image.rotate.AspectRatioView
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudVideoViewController
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.CreationType
import com.skt.prod.cloud.model.story.MovieProperty
import com.skt.prod.lib.stat.StatManager
import kotlin.jvm.internal.Ref

class MovieStoryViewerActivity : BaseStoryViewerActivity<VideoContract>(), VideoView {

    lateinit var contentView: FrameLayout
    lateinit var movieImageView: AspectRatioView
    lateinit var playButton: ImageView
    /**
     * Null while no player exists; only videoController sets it, and stopVideo or the next
     * videoController read clears it.
     */
    var videoPlayerView: CloudVideoPlayView? = null

    lateinit var storyManger: StoryListener
    lateinit var authManger: AuthManager
    lateinit var playedVideoDAO: PlayedVideoDAO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The preferences object is cast to AppComponent, so any other type throws
        // ClassCastException before any view is built.
        val appComponent = (AppContext.application as BaseCloudApplication).getPreferences() as AppComponent

        storyManger = appComponent.downloaderProvider.get()
        authManger = appComponent.stateProvider.get()
        playedVideoDAO = PlayedVideoDAO(appComponent.contextModule.documentDbHelper)

        contentView = FrameLayout(this)

        movieImageView = AspectRatioView(this)
        val movieData = launchIntent.getParcelableExtra<MovieProperty>(MOVIE_DATA_KEY)
        // If the extra is missing or either dimension is zero or negative, the thumbnail keeps its
        // default aspect ratio and layout params.
        if (null != movieData && movieData.width > 0 && movieData.height > 0) {
            // Media that is wider than tall, with orientation taken into account, fills the width
            // with wrapped height under the LandScape measure type; the else branch mirrors this,
            // filling the height under Portrait.
            if (StoryLayout.isWidthLargerOriented(movieData.width, movieData.height, movieData.orientation)) {
                movieImageView.setAspectRatio(9.0f / 16.0f)
                movieImageView.setMeasureType(AspectRatioView.MeasureType.LandScape)
                movieImageView.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER
                }
            } else {
                movieImageView.setAspectRatio(16.0f / 9.0f)
                movieImageView.setMeasureType(AspectRatioView.MeasureType.Portrait)
                movieImageView.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.MATCH_PARENT).apply {
                    gravity = Gravity.CENTER
                }
            }
        }
        movieImageView.scaleType = ImageView.ScaleType.CENTER_CROP

        playButton = ImageView(this)
        playButton.setImageResource(R.drawable.video_btn_play_selector)
        playButton.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        playButton.setOnClickListener {
            (CloudApplication.getInstance().networkService as StatManager).logEvent(getScreenName(), "play", "tap")
            val moviePresenter = presenter as MovieStoryPresenter?
            if (moviePresenter != null) {
                // Without a feed the tap only logs an error and no player is created.
                if (moviePresenter.feed == null) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("MovieStoryViewPresenter",
                                "onPlayButtonClicked(), Current stream file is null")
                    }
                } else {
                    val view = moviePresenter.viewRef.get()
                    // If the view reference has been cleared, the tap does nothing further.
                    if (view != null) {
                        // Replace any previous controller and prepare the movie for playback
                        moviePresenter.player?.release()
                        moviePresenter.player = null
                        // Reading videoController is not a plain getter: it removes any current
                        // player view and adds a new one, so each tap builds exactly one new
                        // player.
                        moviePresenter.player = view.videoController
                        val controller = moviePresenter.player!!
                        val property = moviePresenter.feed!! as MovieProperty
                        // An earlier prepare is cancelled first, so prepareTask only ever holds
                        // the latest task.
                        moviePresenter.prepareTask?.cancel(true)
                        // The task receives the holder itself rather than the value, which starts
                        // at 0 so playback begins from the start.
                        val startPosition = Ref.ObjectRef<Long>()
                        startPosition.element = 0L
                        val task = PrepareMovieTask(moviePresenter, startPosition, property, controller)
                        task.executeParallel(null)
                        moviePresenter.prepareTask = task
                    }
                }
            }
        }

        // The thumbnail is added before the button so the button draws over it; player views added
        // later sit above both.
        contentView.addView(movieImageView)
        contentView.addView(playButton)
        addToContentRoot(contentView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT))

        setHeaderTitle((AppContext.application as BaseCloudApplication).getString(R.string.story_movie))

        // The presenter is created only after every view exists, because attachView hands it this
        // activity.
        val presenter = MovieStoryPresenter(storyManger, authManger, playedVideoDAO)
        presenter.attachView(this)
        this.presenter = presenter
    }

    override fun onPause() {
        super.onPause()
        // Does nothing when no player view exists.
        videoPlayerView?.pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        videoPlayerView?.resumePlayback()
    }

    override fun setThumbnail(bitmap: Bitmap) {
        movieImageView.setImageBitmap(bitmap)
    }

    override fun onBackPressed() {
        // While the player is visible, back releases it instead of leaving; a player that is still
        // invisible does not block a normal back.
        if (videoPlayerView?.visibility == View.VISIBLE) {
            (presenter as MovieStoryPresenter?)?.releasePlayer()
        } else {
            super.onBackPressed()
        }
    }

    override val videoController: CloudVideoViewController? get() {
        videoPlayerView?.let {
            contentView.removeView(it)
            videoPlayerView = null
        }

        // The new view starts INVISIBLE and stays hidden until startVideo makes it visible.
        val view = CloudVideoPlayView(this)
        view.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        // The player's own back button does the same as system back while the video is visible.
        view.setBackButtonClickListener {
            (presenter as MovieStoryPresenter?)?.releasePlayer()
        }
        contentView.addView(view)

        view.visibility = View.INVISIBLE
        val controller = CloudVideoViewController(view, getScreenName())
        view.setController(controller)
        val title = getString(R.string.story_movie)
        controller.videoView?.setVideoTitle(title)
        videoPlayerView = view;
        return controller
    }

    override fun startVideo() {
        // The thumbnail and play button are hidden, but they are kept so stopVideo can show them
        // again.
        movieImageView.visibility= View.INVISIBLE
        playButton.visibility = View.INVISIBLE
        videoPlayerView?.visibility = View.VISIBLE

        hideChrome()
        bringContentToFront()
    }

    override fun stopVideo() {
        movieImageView.visibility = View.VISIBLE
        playButton.visibility = View.VISIBLE

        // The player view is removed, not just hidden, so the next tap builds a fresh one through
        // videoController.
        videoPlayerView?.let {
            contentView.removeView(it)
            videoPlayerView = null
        }

        showLoading()
        bringOverlaysToFront()
    }

    override fun getScreenName(): String? {
        // Any creationType other than MANUAL or AUTO gives a null screen name, which is also the
        // name passed to the stat event and the controller.
        return when (creationType) {
            CreationType.MANUAL -> "story.movie.manual"
            CreationType.AUTO -> "story.movie.auto"
            else -> null
    }
    }

    override fun isBroken(): Boolean = false

    override fun getOptionType(): OptionType? = OptionType.STORY

    companion object {
        private const val MOVIE_DATA_KEY = "extra_movie_data_key"

        /**
         * The movie data travels as an intent extra under MOVIE_DATA_KEY, and onCreate reads it
         * back under that same key.
         */
        fun launch(context: Context, movieData: MovieProperty) {
            val intent = Intent(context, MovieStoryViewerActivity::class.java)
            intent.putExtra(MOVIE_DATA_KEY, movieData)
            context.startActivity(intent)
        }
    }

}
