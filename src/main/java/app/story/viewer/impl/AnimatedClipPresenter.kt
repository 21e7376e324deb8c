/*
 * Presents an animated clip story, taking the clip data from the view's launch intent. Frames come
 * either from a decoded network image (MANUAL) or from an AnimationFrameSource (AUTO). Both paths
 * end in bindProvider, which stores the provider so onFinished can finish it, and which closes the
 * view with a toast when the provider reports an update. The manual path decodes on a background
 * thread and uses a local flag to drop the result if the view finished first.
 */
package app.story.viewer.impl

import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import app.animation.AnimateImageProvider
import app.animation.AnimatedImageData
import app.animation.NetworkThumbnailProvider
import app.cloud.story.StoryListener
import app.image.loader.cache.AnimatedImageDecoder
import app.story.animation.AnimationPresenter as AnimationContract
import app.story.animation.AnimationFrameSource
import app.story.animation.AnimationView
import app.story.viewer.base.StoryPresenter
import app.toast.CloudToast
import app.util2.Logger
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.story.AnimationProperty
import com.skt.prod.cloud.model.story.CreationType
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class AnimatedClipPresenter constructor(storyManager: StoryListener,
                                        property: AnimationProperty?
): StoryPresenter<AnimationView, AnimationProperty>(storyManager), AnimationContract {
    private var provider: AnimateImageProvider? = null

    /**
     * Sets an initial feed from the constructor; attachView overwrites it with the intent's clip
     * data for the MANUAL and AUTO types.
     */
    init {
        feed = property
    }

    fun bindProvider(provider: AnimateImageProvider?) {
        this.provider = provider

        // An observer is added to each non-null provider passed in; a null provider is stored, but
        // no observer is added.
        provider?.addObserver(object : AnimateImageProvider.FrameListener {
            override fun onFrameReady(provider: AnimateImageProvider, frame: Bitmap) {
                // No per-frame handling here
            }

            // Any provider update is treated as the file being unavailable: a toast is shown, then
            // the view finishes.
            override fun onProviderUpdate(provider: AnimateImageProvider) {
                CloudToast.showResource(R.string.file_not_found_desc, Toast.LENGTH_SHORT)

                viewRef.get()?.finish()
            }
        })
    }

    override fun attachView(view: AnimationView) {
        super.attachView(view)
        val property = view.launchIntent
                .getParcelableExtra<AnimationProperty>("extra_animation_clip_data_key")
        if (property == null) {
            view.finish()
            return
        }
        // Types other than MANUAL and AUTO finish the view and return before feed is set.
        when(property.creationType) {
            CreationType.MANUAL -> {
                prepareManualImage(view, property.objectUri)
            }

            CreationType.AUTO -> {
                viewRef.get()?.apply {
                    val provider = AnimationFrameSource(property,
                            3, Bitmap.Config.RGB_565)
                    runOnFinish(provider)
                    bindProvider(provider)
                }
            }

            else -> {
                view.finish()
                return
            }
        }
        this.feed = property
    }

    private fun prepareManualImage(view: AnimationView, uri: String?) {
        if (uri == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("AnimatedClipStoryViewerPresenter", "prepareManualImage(), Manual animation object uri is null")
            }
            viewRef.get()?.finish()
            return
        }

        var activityDestroyed = false

        // The callback finishes the view and raises the flag checked in the uiThread block below,
        // so a decode that completes afterwards binds nothing.
        viewRef.get()?.runOnFinish {
            viewRef.get()?.finish()
            activityDestroyed = true
        }
        doAsync {
            val animationImage = AnimatedImageDecoder.decode(
                    NetworkThumbnailProvider(uri, true),
                    Int.MAX_VALUE,
                    Bitmap.Config.RGB_565)
            uiThread {
                viewRef.get()?.onReady()
                // onReady runs even when the view is gone; only the binding and startAnimation are
                // skipped.
                if (!activityDestroyed) {
                    if (animationImage != null && animationImage is AnimatedImageData) {
                        val provider = animationImage.provider
                        viewRef.get()?.runOnFinish(provider)

                        bindProvider(provider)
                    } else {
                        viewRef.get()?.startAnimation()
                    }
                }
            }
        }
    }

    override fun onFinished() {
        provider?.finish()
    }
}
