/*
 * Deletes the given story through the presenter's CloudStoryManager on a background thread, then
 * acts on the result code back on the UI thread. The view is read from the presenter's weak
 * reference each time, so a view that is already gone is skipped silently. Code 0 or one of the
 * four listed codes finishes the view; any other code calls onBack.
 */
package app.story.viewer.base

import android.widget.Toast
import app.cloud.story.CloudStoryManager
import app.common.CollectionUtil
import app.toast.CloudToast
import com.skt.prod.cloud.model.story.BaseProperty
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class StoryLoadAction(val property: BaseProperty, val presenter: StoryPresenter<*, *>): (AnkoAsyncContext<StoryPresenter<*, *>>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<StoryPresenter<*, *>>) {
        val storyManager = presenter.storyManager as CloudStoryManager

        val code = storyManager.deleteStory(property)
        asyncContext.uiThread {
            presenter.viewRef.get()?.onReady()

            // Success and these result codes close the viewer
            if (code == 0 || code == 68105
                    || code == 68205
                    || code == 68305
                    || code == 68405) {

                val resId = CollectionUtil.indexOf(property)
                // The toast is shown only for a positive index; 0 or a negative value shows no
                // message.
                if (resId > 0) {
                    CloudToast.showResource(resId, Toast.LENGTH_SHORT)
                }
                presenter.viewRef.get()?.finish()
            } else {
                presenter.viewRef.get()?.onBack()
            }
        }
    }
}
