/*
 * Presents a collage story whose data is fixed at construction. Event 38 refreshes the collage
 * with feed unless NetworkStatusManager reports isSupported, in which case only the loading state
 * is hidden. Every other event goes to the base setPosition.
 */
package app.story.viewer.impl

import app.cloud.story.StoryListener
import app.network.NetworkStatusManager
import app.story.animation.CollagePresenter as CollageContract
import app.story.animation.CollageView
import app.story.viewer.base.StoryPresenter
import com.skt.prod.cloud.model.story.CollageProperty

class CollageStoryPresenter constructor(storyManager: StoryListener,
                                        collageData: CollageProperty
): StoryPresenter<CollageView, CollageProperty>(storyManager), CollageContract {
    init {
        feed = collageData
    }

    override fun setPosition(event: Int) {
        when(event) {
            38 -> {
                // Event 38 bypasses super, so it repeats the base class's network check here.
                if (NetworkStatusManager.getInstance().isSupported) {
                    viewRef.get()?.hideLoading()
                    return
                }
                feed?.let { item ->
                    viewRef.get()?.updateCollage(item)
                }
            }

            else -> super.setPosition(event)
        }
    }
}
