/*
 * Base for story viewer presenters. It holds the story manager, the current feed item and a
 * running load task, and keeps the view in a WeakReference, which does not stop the view from
 * being collected. attachView replaces that reference, and setPosition dispatches numbered events
 * to the view. Subclasses set feed and override attachView, setPosition and onFinished.
 */
package app.story.viewer.base

import app.cloud.story.StoryListener
import app.network.NetworkStatusManager
import app.story.animation.BaseView
import app.story.animation.MvpPresenter
import app.story.tracking.PlayStatTracker
import e.a.a.b.a.support.ExecutableTask
import com.skt.prod.cloud.model.story.BaseProperty
import java.lang.ref.WeakReference

abstract class StoryPresenter<V: BaseView,
        Feed: BaseProperty>
constructor(val storyManager: StoryListener): MvpPresenter<V> {
    /**
     * Starts empty, so every view access goes through get() and a null check until attachView
     * runs.
     */
    var viewRef: WeakReference<V> = WeakReference(null)
    var feed: Feed? = null
    var loadTask: ExecutableTask<Unit, Unit, Int>? = null

    /** The view the presenter is handed is attached; a null view changes nothing. */
    override fun onValue(value: V?) {
        if (value != null) attachView(value)
    }

    open fun attachView(view: V) {
        this.viewRef = WeakReference(view)
        // When isSupported is true, the view is told onOffline right after it is attached.
        if (NetworkStatusManager.getInstance().isSupported) {
            viewRef.get()?.onOffline()
        }
    }

    override fun onFinished() {
        // Nothing to release by default
    }

    override fun setPosition(event: Int) {
        // This check comes before the event switch, so while isSupported is true every event only
        // hides the loading state.
        if (NetworkStatusManager.getInstance().isSupported) {
            viewRef.get()?.hideLoading()
            return
        }
        // Events other than 1, 6 and 24 are ignored.
        when(event) {
            // Event 1 needs a feed: with a null feed it does nothing, otherwise it logs a share
            // and rebinds the view to the item.
            1 -> {
                val item = feed
                if (item != null) {
                    PlayStatTracker.logger.logShare(item)
                    viewRef.get()?.apply {
                        showEmpty()

                        onReady()
                        bindProperty(item)
                    }
                }
            }

            6 -> {
                viewRef.get()?.confirmDelete()
            }

            24 -> {
                viewRef.get()?.showError()
            }
        }
    }
}
