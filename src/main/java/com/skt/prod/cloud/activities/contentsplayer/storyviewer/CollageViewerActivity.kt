/*
 * Shows a collage story and keeps it in step with edits. `start` passes a `CollageProperty`.
 * `onCreate` finishes at once if it is missing or the canvas cannot be sized; otherwise it builds
 * a `CollageImageView` sized to the shorter screen side and disables the menu items. It then
 * attaches a `CollageStoryPresenter` and loads the property, and the load callback re-enables
 * items by load state. A broadcast receiver, registered in `onCreate` and unregistered in
 * `onDestroy`, takes edited collages, hands them to the presenter and shows them again.
 */
package com.skt.prod.cloud.activities.contentsplayer.storyviewer

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import app.cloud.story.StoryListener
import app.base.AppContext
import e.a.a.b.a.support.BroadcastManager
import app.di.activities.AppComponent
import app.media.tile.OptionType
import app.network.NetworkStatusManager
import app.startup.BaseCloudApplication
import app.story.animation.CollagePresenter as CollageContract
import app.story.animation.CollageView
import app.story.viewer.base.BaseStoryViewerActivity
import app.story.viewer.impl.CollageStoryPresenter
import app.toast.CloudToast
import app.ui.zoom.gesture.GestureEventListener
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.story.collage.CollageActivity
import com.skt.prod.cloud.activities.story.collage.view.CollageImageView
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.CollageProperty
import com.skt.prod.cloud.model.story.CreationType

// 콜라주 스토리 Activity
class CollageViewerActivity : BaseStoryViewerActivity<CollageContract>(),
    CollageView {
    private lateinit var collageImageView: CollageImageView
    private lateinit var storyManager: StoryListener
    /**
     * One instance per activity, so the same object is registered and later unregistered.
     */
    private val storyUpdateReceiver = StoryUpdateReceiver()

    companion object {
        fun start(activity: Activity, property: CollageProperty) {
            Intent(activity, CollageViewerActivity::class.java).apply {
                this.putExtra("extra_collage_data", property)
            }.also {
                activity.startActivity(it)
            }
        }
    }

    override fun isBroken(): Boolean {
        // Stays true until every image in the collage has loaded.
        return !collageImageView.isAllLoaded
    }

    /* 공유, 편집 가능 여부 */
    fun updateMenuItems() {
        // While `isSupported()` is true, all three items are disabled and the popup is unchecked,
        // whatever has loaded.
        if (NetworkStatusManager.getInstance().isSupported()) {
            bottomMenuViewController.setItemEnabled(1, false)
            bottomMenuViewController.setItemEnabled(38, false)
            bottomMenuViewController.setItemEnabled(24, false)
            bottomMenuViewController.currentView.setPopupChecked(false)
            return
        }
        // Example: of 3 images, 2 loaded gives items 1 and 24 off but 38 on, since only the loaded
        // count must exceed 1.
        val count = collageImageView.loadedImageCount
        val loadedAll: Boolean = collageImageView.isAllLoaded
        bottomMenuViewController.let {
            // 다 불러온 콜라주만 sharing
            it.setItemEnabled(1, loadedAll)
            // 콜라주가 여러장일 때만 편집 가능
            it.setItemEnabled(38, count > 1)
            it.setItemEnabled(24, loadedAll)
        }
    }

    override fun getScreenName(): String? {
        // `when (true)` takes the first true branch; any other creation type gives null.
        return when (true) {
            (creationType === CreationType.MANUAL) -> "story.collage.manual"
            (creationType === CreationType.AUTO) -> "story.collage.auto"
            else -> null
        }
    }

    override fun getOptionType(): OptionType? {
        return OptionType.STORY_EDITABLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        storyManager =
            ((AppContext.instance as BaseCloudApplication).preferences as AppComponent).downloaderProvider.get()

        val property: CollageProperty? = intent?.getParcelableExtra("extra_collage_data")

        // Leaving here creates no presenter and registers no receiver.
        if (property == null) {
            finish()
            return
        }

        creationType = property.creationType ?: CreationType.NONE

        setHeaderTitle((AppContext.instance as BaseCloudApplication).getString(R.string.story_collage))

        collageImageView = CollageImageView(this).also {
            // 콜라주 테두리값 변경.
            it.borderWidth = resources.getDimensionPixelSize(R.dimen.dp_4)
            // 콜라주 외곽 테두리값 변경.
            it.outerBorderWidth = resources.getDimensionPixelSize(R.dimen.dp_5)
            it.setUseGesture(true)
            it.setGestureEventListener(object : GestureEventListener {
                override fun onPressed(view: View, pressed: Boolean) {}

                override fun onDoubleTap(view: View) {}

                override fun onDrag(view: View) {}

                override fun onLongPress(view: View) {}

                override fun onSingleTap(view: View) {
                    // collageImageView에서 제스쳐가 발생하면 상/하단 메뉴를 토글한다.
                    toggleChrome()
                }
            })
        }

        val frameLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        addToContentRoot(collageImageView, frameLayoutParams)

        // The shorter screen side is used, e.g. 1080 on a 1080×2340 display.
        val min =
            Math.min(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        try {
            // 콜라주 사이즈 설정.
            collageImageView.resetCanvas(min)
        } catch (t: Throwable) {
            // Any failure while sizing the canvas closes the screen before anything is loaded.
            finish()
            return
        }
        // Kept off until the load callback below calls `updateMenuItems`.
        bottomMenuViewController.setItemEnabled(1, false)
        bottomMenuViewController.setItemEnabled(38, false)
        bottomMenuViewController.setItemEnabled(24, false)

        // 생성된 결과를 보여준다.
        presenter =
            CollageStoryPresenter(
                storyManager,
                property
            )
        presenter?.onValue(this)

        // The callback runs after loading; if not a single image loaded, a not-found toast is
        // shown as well.
        collageImageView.setProperty(property) {
            updateMenuItems()

            if (collageImageView.loadedImageCount <= 0) {
                CloudToast.showResource(R.string.file_not_found_desc, Toast.LENGTH_SHORT)
            }
        }

        // Only the `STORY_UPDATED` action reaches the receiver.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.skt.prod.cloud.STORY_UPDATED")
        BroadcastManager.getInstance((AppContext.instance as BaseCloudApplication)).register(storyUpdateReceiver, intentFilter)
    }

    override fun onDestroy() {
        // Unregistered before `super.onDestroy`, so no update is delivered during teardown.
        BroadcastManager.getInstance(CloudApplication.getInstance())
            .unregister(storyUpdateReceiver)
        super.onDestroy()
    }

    //
    // CollageView Methods
    //
    override fun showCollage(property: CollageProperty) {
        // Reloads with the new property; this path refreshes the menu but shows no not-found
        // toast.
        collageImageView.setProperty(property) {
            updateMenuItems()
        }
    }

    override fun updateCollage(property: CollageProperty) {
        // Editing happens in `CollageActivity`, which is started with the current property.
        CollageActivity.start(this, property)
    }

    /**
     * 콜라주 스토리가 편집(생성)되었음을 알리는 BroadcastReceiver
     */
    private inner class StoryUpdateReceiver : BroadcastReceiver() {
        /**
         * Acts only on `STORY_UPDATED` intents with category 102 whose feed extra is a
         * `CollageProperty`; anything else is ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let { action: String ->
                if (action == "com.skt.prod.cloud.STORY_UPDATED") {
                    if (intent.getIntExtra("key_story_category", -1) == 102) {
                        val parcelableExtra: Parcelable = intent.getParcelableExtra("key_story_feed_data")
                        val property = parcelableExtra as BaseProperty
                        if (property is CollageProperty) {
                            presenter?.let { presenter ->
                                val collagePresenter = presenter as CollageStoryPresenter
                                // The presenter's feed is replaced first, so later presenter work
                                // uses the edited collage, and then its view shows it.
                                collagePresenter.feed = property
                                (collagePresenter.viewRef.get() as CollageView?)?.showCollage(property)
                            }
                        }
                    }
                }
            }
        }
    }
}
