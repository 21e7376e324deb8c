/*
 * Shows one slideshow slide as an image layered under a video, switching between them by alpha
 * while both stay VISIBLE. The view attaches itself to its own SlidePresenter, so decoded bitmaps
 * and resolved streaming URLs come back through showBitmap and playVideo. showMedia picks the
 * source: a local file plays at once, a remote file is first resolved by a StreamingTask, and a
 * missing item skips ahead. Player callbacks report to the slideshow through the listener, which
 * is cast to AutoScrollCallback to reach its owner.
 */
package app.slide.media

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.base.activity.BaseActivity
import app.error.UnauthorizedException
import app.pager.MatrixVideoView
import app.slideshow.AutoScrollCallback
import app.common.CollectionUtil
import app.util3.TaskRegistry

class SlideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), MediaSlideView {

    val imageView = ImageView(context)
    val videoView = MatrixVideoView(context)

    val slidePresenter = SlidePresenter<MediaSlideView>(context)

    /**
     * Set by playVideo and not cleared in this class, so later showMedia calls resume the prepared
     * video rather than reloading it.
     */
    private var playing = false
    var imageBitmap: Bitmap? = null

    companion object {
        private val TAG = SlideView::class.java.simpleName
    }

    interface SlideListener {
    }

    /**
     * Fades the video in over the image once its first frame is ready.
     */
    fun showVideo() {
        videoView.visibility = View.VISIBLE
        videoView.alpha = 1.0f

        imageView.alpha = 0.0f
    }

    var listener: SlideListener? = null


    val isPlaying: Boolean
        get() = videoView.isPlaying

    init {
        imageView.visibility = View.VISIBLE
        imageView.alpha = 1.0f

        addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        videoView.visibility = View.VISIBLE
        videoView.alpha = 0.0f // initially the image will be displayed

        addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Self-registration makes presenter.viewRef point here; showMedia and StreamingTask rely
        // on it to reach playVideo.
        slidePresenter.attachView(this)
    }

    fun pauseVideo() {
        if (isPlaying) {
            videoView.pause()
        }
    }

    fun resetVideo() {
        // Rewinds before pausing; pauseVideo does nothing when the video is not playing, but the
        // seek still applies.
        videoView.seekTo(0)

        pauseVideo()
    }

    /**
     * A non-null listener must be an AutoScrollCallback, because the branches that use it cast it.
     */
    fun showMedia(listener: SlideListener?) {
        this.listener = listener

        if (playing) {
            videoView.start()
        } else {
            val l = this.listener
            val mediaData = slidePresenter.mediaData

            // With no item loaded, the slideshow is refreshed and the pager moves on instead of
            // showing an empty slide.
            if (mediaData == null) {
                if (l != null) {
                    val callback = l as AutoScrollCallback<*>

                    val slideShowView = callback.owner.viewRef.get()
                    slideShowView?.onDataChanged()

                    callback.owner.viewPager.nextPage()
                }
            } else {
                if (mediaData.hasLocalFile()) {
                    val path = mediaData.localFile!!.absolutePath
                    val uri = Uri.parse(path)
                    // Normally this is the view itself, attached in init.
                    val view = slidePresenter.viewRef.get()
                    if (view != null) {
                        view.playVideo(uri, mediaData.startTime, mediaData.endTime)
                    }
                } else {
                    if (l != null) {
                        (l as AutoScrollCallback<*>).owner.viewRef.get()?.onSlideshowStart()
                    }

                    // A missing streaming callable throws UnauthorizedException to the caller
                    // instead of starting a task.
                    val callable = CollectionUtil.streamingCallable(mediaData.serverFileId) ?: throw UnauthorizedException()
                    val task = StreamingTask(slidePresenter, callable, l)

                    // Stored on the presenter so its onFinished can cancel the request; the task
                    // group is looked up from the presenter's context, which must be a
                    // BaseActivity.
                    slidePresenter.streamingTask = task
                    val group = TaskRegistry.getOrCreateGroup(slidePresenter.context as BaseActivity)
                    group.addTask(task)

                    task.executeParallel(null)
                }
            }
        }
    }

    override fun showBitmap(bitmap: Bitmap) {
        imageBitmap = bitmap
        imageView.setImageBitmap(imageBitmap)
    }

    override fun playVideo(uri: Uri, startTime: Long, endTime: Long) {
        playing = true
        videoView.setVideo(uri, startTime, endTime)

        videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(player: MediaPlayer) {
                listener?.let {
                    val slideShowView = (it as AutoScrollCallback<*>).owner.viewRef.get()
                    slideShowView?.onDataChanged()
                }

                // Below API 17 the rendering-start info event is unavailable, so the video is
                // shown as soon as it is prepared.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    showVideo()
                }

                videoView.start()
            }
        })

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 the image stays visible until the first frame renders, avoiding a blank
            // video surface; returning false leaves the event unhandled.
            videoView.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        showVideo()
                    }

                    return false
                }
            })
        }

        videoView.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener; the pager advances unless auto-scroll should stop.
                listener?.let {
                    val owner = (it as AutoScrollCallback<*>).owner
                    if (!owner.shouldStopAutoScroll()) {
                        owner.viewPager.nextPage()
                    }
                }

                return true
            }
        })

        videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                if (listener == null) {

                } else {
                    val callback = listener as AutoScrollCallback<*>

                    // Clear the visited pages list
                    callback.owner.visitedPages.clear()

                    // With more than one page the pager advances; a single-page slideshow instead
                    // restarts auto-scroll unless its view is paused.
                    if (callback.owner.adapter.count > 1) {
                        callback.owner.viewPager.nextPage()
                    } else {
                        val slideShowView = callback.owner.viewRef.get()
                        if (slideShowView != null && !slideShowView.isPaused()) {
                            callback.owner.startAutoScroll()
                        }
                    }
                }
            }
        })
    }

    /**
     * Brings the image back over the video, as StreamingTask does from onStatus.
     */
    override fun showImage() {
        imageView.visibility = View.VISIBLE
        imageView.alpha = 1.0f

        videoView.alpha = 0.0f
    }


}
