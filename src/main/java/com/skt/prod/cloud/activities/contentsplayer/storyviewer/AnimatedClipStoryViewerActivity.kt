/*
 * Shows an animated image story full screen in a zoomable view. `start` packs an
 * `AnimationProperty` into the intent. `onCreate` reads it, builds the view and an
 * `AnimatedClipPresenter`, then calls `onValue` on the presenter after the first layout. The
 * loaded result comes back through `runOnFinish`, which wraps the provider, shows it and refreshes
 * the bottom menu. After a configuration change, the image is set again once the new layout is
 * done, and `onDestroy` recycles it.
 */
package com.skt.prod.cloud.activities.contentsplayer.storyviewer

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.Toast
import app.animation.AnimateImageProvider
import app.animation.AnimatedImageData
import app.cloud.story.StoryListener
import app.base.AppContext
import app.di.activities.AppComponent
import app.media.tile.OptionType
import app.network.NetworkStatusManager
import app.pager.ZoomImageView
import app.startup.BaseCloudApplication
import app.story.animation.AnimationPresenter as AnimationContract
import app.story.animation.AnimationView
import app.story.viewer.base.BaseStoryViewerActivity
import app.story.viewer.impl.AnimatedClipPresenter
import app.toast.CloudToast
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.story.AnimationProperty
import com.skt.prod.cloud.model.story.CreationType

/**
 * 애니메이션 재생
 *
 */
class AnimatedClipStoryViewerActivity : BaseStoryViewerActivity<AnimationContract>(),
    AnimationView {
    /**
     * Null until `runOnFinish` receives a provider; `isBroken`, configuration changes and
     * `onDestroy` all depend on it.
     */
    private var animationProvider: AnimatedImageData? = null
    private lateinit var animationView: ZoomImageView
    private lateinit var animationContainer: FrameLayout
    private lateinit var storyManager: StoryListener

    companion object {
        fun start(context: Context, property: AnimationProperty) {
            val intent = Intent(
                context,
                AnimatedClipStoryViewerActivity::class.java
            ).also {
                it.putExtra(
                    "extra_animation_clip_data_key",
                    property
                )
            }

            context.startActivity(intent)
        }
    }

    override fun startAnimation() {
        CloudToast.showResource(R.string.file_not_found_desc, Toast.LENGTH_SHORT)
    }

    override fun isBroken(): Boolean {
        // Gives true while no animation data is held; otherwise gives the provider's `complete`
        // flag.
        return animationProvider?.provider?.complete ?: true
    }

    /* 공유 및 효과 설정 가능 여부 */
    fun updateMenuItems() {
        // Items 1 and 24 are enabled only when `isBroken` is false and
        // `NetworkStatusManager.isSupported()` is false; either condition turns both off.
        isBroken().let { broken ->
            val enabled = if (broken) {
                false
            } else {
                !NetworkStatusManager.getInstance().isSupported()
            }

            bottomMenuViewController.let {
                it.setItemEnabled(1, enabled)
                it.setItemEnabled(24, enabled)
            }
        }
    }

    override fun getScreenName(): String? {
        // `when (true)` takes the first branch whose condition holds; types other than `MANUAL`
        // and `AUTO` get no screen name.
        return when (true) {
            (creationType === CreationType.MANUAL) -> "story.gif.manual"
            (creationType === CreationType.AUTO) -> "story.gif.auto"
            else -> null
        }
    }

    override fun getOptionType(): OptionType? {
        return OptionType.STORY
    }

    /* Override Configuration Change */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Skipped when no data has arrived; otherwise the image is set again after the next
        // layout, so it is fitted to the new size.
        animationProvider?.run {
            animationView.viewTreeObserver.addOnGlobalLayoutListener(
                ContentLayoutListener(
                    this,
                    this@AnimatedClipStoryViewerActivity
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        storyManager =
            ((AppContext.instance as BaseCloudApplication).preferences as AppComponent).downloaderProvider.get()

        // A missing extra gives a null property: the creation type becomes `NONE` and the
        // presenter receives null.
        val property = launchIntent.getParcelableExtra<AnimationProperty>("extra_animation_clip_data_key")
        creationType = property?.creationType ?: CreationType.NONE

        // Data has not arrived yet, so `isBroken` is true here and both menu items start disabled.
        updateMenuItems()

        animationContainer = FrameLayout(this)

        animationView = ZoomImageView(this).also {
            it.setZoomEnabled(true)
            it.setOnGestureListener(object : ZoomImageView.OnGestureListener {
                override fun onGestureEnded() {
                    toggleChrome()
                }
            })

            it.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            animationContainer.addView(it)
        }

        val frameLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        addToContentRoot(animationContainer, frameLayoutParams)
        setHeaderTitle((AppContext.instance as BaseCloudApplication).getString(R.string.story_animation))
        presenter =
            AnimatedClipPresenter(
                storyManager,
                property
            )
        // Runs once, after the first layout, so the view has its size before the presenter
        // delivers content; the listener then removes itself.
        animationView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                presenter?.onValue(this@AnimatedClipStoryViewerActivity)
                animationView.viewTreeObserver.removeOnGlobalLayoutListener(
                    this
                )
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the held animation data, if any.
        animationProvider?.recycle()
    }

    override fun runOnFinish(provider: AnimateImageProvider?) {
        // A null provider keeps any earlier data, but the menu is still refreshed.
        provider?.let { AnimatedImageData(it) }?.let { animatedImageData ->
            animationProvider = animatedImageData
            animationView.setImage(animatedImageData, false, false)
            // 축소된 이미지 복원 X
            if (animationView.getMinimumScale() > 1.0f) {
                animationView.setMinimumScale(1.0f)
            }
        }

        updateMenuItems()
    }

    //
    // Private Inner Class Methods
    //
    class ContentLayoutListener constructor(
        private val animatedImageData: AnimatedImageData,
        private val activity: AnimatedClipStoryViewerActivity
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        /* (non-Javadoc)
         * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
         */
        override fun onGlobalLayout() {
            // Clearing the image and resetting the view before setting it again means the image is
            // laid out from a reset state for the new size, not from the old zoom.
            activity.animationView.setImage(null, false, false)
            activity.animationView.reset()
            activity.animationView.setImage(animatedImageData, false, false)
            // 축소된 이미지 복원 X
            if (activity.animationView.getMinimumScale() > 1.0f) {
                activity.animationView.setMinimumScale(1.0f)
            }
            activity.animationView.setZoomEnabled(true)
            // Removed after one call, so each configuration change sets the image once.
            activity.animationView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
