/*
 * Feed card for animated clips that plays a decoded animation in AnimateImageView and records load
 * progress in an AnimationState. Frames come from one of two places: AnimationLoadTask, which
 * installs a provider through replaceProvider, or loadAnimation's image request, whose callback
 * repeats the same steps itself. Either way, an animated result sets the status to READY.
 * setAnimating starts or stops playback, and a provider installed while animating starts playing
 * at once. Taps are forwarded only when isMissingFile reports the file as present.
 */
package app.story.feed.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.AnimateImageView
import com.skt.prod.cloud.model.story.AnimationProperty
import com.skt.prod.cloud.model.story.CreationType
import app.animation.AnimateImageProvider
import app.animation.AnimatedImageData
import app.animation.BitmapData
import app.animation.NetworkThumbnailProvider
import app.cloud.network.NetworkType
import app.network.NetworkStatus
import app.network.NetworkStatusManager
import app.thumbnail.ThumbnailKey
import app.toast.CloudToast
import image.loader.ImageManager
import e.a.a.a.b.v.callback.FetchCallback
import e.a.a.b.a.support.DebouncedClickListener
import e.a.a.b.a.support.ExecutableTask

class AnimatedClipHolder(itemView: View) : FeedHolder<AnimationProperty>(itemView) {

    val animateView = itemView.findViewById<AnimateImageView>(R.id.animate_clip_view)
    val missingImageView = itemView.findViewById<ImageView>(R.id.iv_missing_img)

    /**
     * Set by AnimationLoadAction to the task it has just started.
     */
    var loadTask: ExecutableTask<Unit, Unit, BitmapData>? = null

    /**
     * Current frame source; the previous one is finished before a new one is stored here.
     */
    var frameProvider: AnimateImageProvider? = null

    @JvmField var animating: Boolean = false

    /**
     * Shared with AnimationLoadAction and AnimationLoadTask, which write status values taken from
     * AnimationState's constants.
     */
    var state = AnimationState()

    init {
        // GIF 아이콘 적용
        iconView.setImageResource(R.drawable.icon_24_story_gif)

        animateView.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                if (isMissingFile()) {
                    CloudToast.showResource(R.string.file_not_found_desc, Toast.LENGTH_SHORT)
                    return
                }

                itemClickListener.onDebouncedClick(v)
            }
        })
    }

    fun setAnimating(animating: Boolean) {
        // Acts only on a change, so repeated calls with the same value neither restart nor re-stop
        // playback.
        if (animating != this.animating) {
            this.animating = animating
            if (animating) {
                animateView.setPlaying()
            } else {
                animateView.stopPlayback()
            }
        }
    }

    fun isAnimating() = animating

    fun isMissingFile(): Boolean {
        // With no bound property the file counts as missing. MANUAL items use the load status, and
        // other items use the provider's complete flag, with no provider counted as missing.
        return property?.let { feed ->
            if (feed.creationType === CreationType.MANUAL) {
                state.status == AnimationState.MISSING
            } else {
                frameProvider?.complete ?: true
            }
        } ?: true
    }

    fun clearImage() {
        animateView.stopPlayback()
        animateView.getInternalImageView()?.setImageBitmap(null)
        missingImageView.visibility = View.VISIBLE
    }

    fun loadAnimation(objectUrl: String?) {
        val networkStatus = NetworkStatusManager.getInstance().networkType
        // Off WiFi nothing is requested and the clip is marked MISSING straight away.
        if (networkStatus != NetworkStatus.NetworkType.WIFI) {
            state.status = AnimationState.MISSING
            return
        }

        val bitmapView = animateView.getInternalImageView()
        // A null URL or a missing internal image view returns without changing the state.
        if (objectUrl == null || bitmapView == null) {
            return
        }

        // fetch callback
        val callback = object : FetchCallback {
            override fun onResult(result: BitmapData?) {
                if (result is AnimatedImageData) {
                    setActionsEnabled(true)
                    // Finishes the previous provider before replacing it, in the same order
                    // replaceProvider uses.
                    frameProvider?.finish()
                    frameProvider = result.provider
                    animateView.frameProvider = result.provider
                    if (animating) {
                        animateView.setPlaying(true)
                    }
                    state.status = AnimationState.READY
                } else {
                    // Any non-animated result, null included, takes the cancel path: playback
                    // stops, share and save are disabled and the status becomes MISSING.
                    onCancel()
                }
            }

            override fun onCancel() {
                animateView.stopPlayback()
                setActionsEnabled(false)
                state.status = AnimationState.MISSING
            }
        }

        // Requests the object over WiFi with ThumbnailKey.original as the memory policy, and the
        // callback above receives the outcome.
        val request = ImageManager.builderFor(NetworkThumbnailProvider(objectUrl, true, NetworkType.WIFI))
        request.options.memoryPolicy = ThumbnailKey.original
        request.options.listener = callback
        request.into(bitmapView)
    }


    fun replaceProvider(provider: AnimateImageProvider?) {
        frameProvider?.finish()
        frameProvider = provider
    }
}
