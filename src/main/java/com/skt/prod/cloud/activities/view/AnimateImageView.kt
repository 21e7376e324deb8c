/*
 * Shows frames from an AnimateImageProvider in one of two content frames, a plain ImageView or a
 * GPUImageView that can take a filter, with a centred play button and loading image added on top.
 * Assigning frameProvider moves this view's observer registration to the new provider and shows
 * the pending placeholder or clears the image. onFrameReady displays each frame and hides the
 * loading image. A play button click toggles playback and schedules HidePlayButtonTask three
 * seconds later. Detaching stops playback and records whether it was running, so attaching again
 * can restart it.
 */
package com.skt.prod.cloud.activities.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.animation.AnimateImageProvider
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.imageview.ImageRotateView

public class AnimateImageView : FrameLayout, AnimateImageProvider.FrameListener {
    private val contentView: FrameView
    private lateinit var loadingImage: ImageRotateView
    internal var playButton: ImageView? = null
    /**
     * A single instance, so removeCallbacks can cancel a hide that is already scheduled before
     * another is posted.
     */
    private final val hidePlayButtonTask: Runnable = HidePlayButtonTask(this)
    public final var frameProvider: AnimateImageProvider? = null
        set(value) {
            // Observers are only moved when the provider changes, but the placeholder step below
            // runs on every assignment.
            if (field != value) {
                field?.removeObserver(this)
                field = value
                value?.addObserver(this)
            }
            // The placeholder is used once. Assigning a provider after setting a placeholder shows
            // it, while a later assignment clears the image.
            placeHolder?.let {
                contentView.setImage(it)
                placeHolder = null
            } ?: contentView.setImage(null)
        }

    var placeHolder: Bitmap? = null

    constructor (context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        // Attributes 0 and 1 both default to true, and the array is recycled once both are read.
        val a = context.obtainStyledAttributes(attributeSet, R.styleable.AnimateImageView, 0, 0)
        // Attribute 0 selects the filterable frame, attribute 1 adds the play button
        contentView = if (a.getBoolean(0, true)) {
            FilterViewFrame(context)
        } else {
            ImageViewFrame(context)
        }
        // Only this constructor gives the content frame MATCH_PARENT params.
        contentView.setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Children are added as content, then play button, then loading image, and FrameLayout
        // draws later children on top.
        addView(contentView.getView())
        if (a.getBoolean(1, true)) {
            addPlayButton()
        }
        addLoadingImage()
        a.recycle()
    }

    constructor (context: Context) : super(context) {
        // Without attributes, the plain image frame and the play button are always used.
        contentView = ImageViewFrame(context)
        addView(contentView.getView())
        addPlayButton()
        addLoadingImage()
    }

    override fun onProviderUpdate(provider: AnimateImageProvider) {

    }

    override fun onFrameReady(provider: AnimateImageProvider, frame: Bitmap) {
        contentView.setImage(frame)
        hideLoadingImage()
    }

    private fun addPlayButton() {
        val button = ImageView(getContext())
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        button.setLayoutParams(layoutParams)
        // The button starts invisible. The click handler below sets its visibility to match this
        // view's visibility.
        button.setVisibility(View.INVISIBLE)
        button.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                val provider = frameProvider
                // Toggles playback: a running provider is stopped, and otherwise setPlaying()
                // starts it with its default false argument. Nothing happens without a provider.
                if (provider != null) {
                    if (provider.running) {
                        stopPlayback()
                    } else {
                        setPlaying()
                    }
                }
                val button = playButton
                if (button != null) {
                    removeCallbacks(hidePlayButtonTask)
                    button.setVisibility(getVisibility())
                    playButton?.let { view ->
                        removeCallbacks(hidePlayButtonTask)
                        // Removing before posting restarts the three-second hide timer on every
                        // click instead of stacking hides.
                        postDelayed(hidePlayButtonTask, 3000)
                    }
                    val provider = frameProvider
                    // The icon is chosen after the toggle, so a running provider shows the stop
                    // image and anything else shows play.
                    if (provider != null && provider.running) {
                        button.setImageResource(R.drawable.video_btn_stop_selector)
                    } else {
                        button.setImageResource(R.drawable.video_btn_play_selector)
                    }
                }
            }

        })
        addView(button)
        playButton = button
    }

    public fun isPlaying(): Boolean {
        val provider = frameProvider
        return provider?.running ?: false
    }

    /**
     * Does nothing without a provider or once the provider reports complete.
     */
    fun setPlaying(playing: Boolean = false) {
        val provider = frameProvider ?: return
        if (provider.complete)
            return
        provider.startAnimation(playing)
    }

    public fun stopPlayback() {
        val provider = frameProvider
        if (provider != null) {
            provider.stop()
        }
        // The loading image is hidden even when there is no provider.
        hideLoadingImage()
    }

    public fun clearFrameProvider() {
        // Goes through the frameProvider setter, which unregisters this view and shows the
        // placeholder or clears the image.
        frameProvider = null
    }

    public fun hideLoadingImage() {
        loadingImage.setVisibility(View.INVISIBLE)
        loadingImage.stopRotation()
    }

    fun getInternalImageView(): ImageView? {
        val internalView = contentView.getView()
        // Returns the content view only when it is an ImageView, and null otherwise.
        if (internalView is ImageView) {
            return internalView
        } else {
            return null
        }
    }

    private var resumeOnAttach = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach)
            setPlaying(false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Read before stopPlayback() runs, so it records whether playback was running at the
        // moment of detach.
        resumeOnAttach = frameProvider?.running ?: false
        stopPlayback()
    }

    public fun setFilter(filter: jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter) {
        // ImageViewFrame ignores the filter, so only FilterViewFrame applies it.
        contentView.setFilter(filter)
    }

    private fun addLoadingImage() {
        val loadingImage = ImageRotateView(getContext())
        loadingImage.setImageResource(R.drawable.loading_1)
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        loadingImage.setLayoutParams(layoutParams)
        loadingImage.setVisibility(View.INVISIBLE)
        addView(loadingImage)

        this.loadingImage = loadingImage
    }

    public interface FrameView {
        public abstract fun getView(): View
        public abstract fun setFilter(filter: jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter)
        public abstract fun setImage(bitmap: Bitmap?)
        public abstract fun setLayoutParams(layoutParams: ViewGroup.LayoutParams)
    }

    /**
     * A frame showing bitmaps in an ImageView with CENTER_CROP. Filters are not applied.
     */
    class ImageViewFrame(context: Context) : AnimateImageView.FrameView {
        override fun setFilter(filter: jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter) {

        }

        private val imageView: ImageView

        override fun setImage(bitmap: Bitmap?) {
            imageView.setImageBitmap(bitmap)
        }

        override fun setLayoutParams(layoutParams: ViewGroup.LayoutParams) {
            imageView.setLayoutParams(layoutParams)
        }

        override fun getView(): View {
            return imageView
        }

        init {
            var imageView: ImageView
            imageView = ImageView(context)
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
            this.imageView = imageView
        }
    }

    /**
     * A frame showing bitmaps in a GPUImageView with CENTER_INSIDE, and filters are forwarded to
     * it.
     */
    class FilterViewFrame(context: Context) : AnimateImageView.FrameView {
        override fun setFilter(filter: jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter) {
            filterView.setFilter(filter)
        }

        private val filterView: jp.co.cyberagent.android.gpuimage.GPUImageView

        override fun setImage(bitmap: Bitmap?) {
            filterView.setImage(bitmap)
        }

        override fun setLayoutParams(layoutParams: ViewGroup.LayoutParams) {
            filterView.setLayoutParams(layoutParams)
        }

        override fun getView(): View {
            return filterView
        }

        init {
            var filterView: jp.co.cyberagent.android.gpuimage.GPUImageView
            filterView = jp.co.cyberagent.android.gpuimage.GPUImageView(context)
            filterView.setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_INSIDE)
            this.filterView = filterView
        }
    }
}
