/*
 * Creates story content off the UI thread through the presenter's storyManager, which must be a
 * CloudStoryManager, and reports the outcome to the view. doInBackground stores the created id in
 * playPosition only when the result code is 0. onPostExecute, or onCancelled on cancellation, then
 * releases the view with onReady.
 */
package app.story.viewer.base

import app.cloud.story.CloudStoryManager
import app.story.animation.BaseView
import e.a.a.b.a.support.ExecutableTask
import com.skt.prod.cloud.model.story.BaseProperty

class LoadStoryTask(private val view: BaseView,
                    private val presenter: StoryPresenter<*, *>,
                    private val property: BaseProperty,
                    private val storyId: Long,
                    private val label: String)
    : ExecutableTask<Unit, Unit, Int>() {
    /**
     * Stays -1 unless creation returned code 0; it is written on the background thread and read
     * later in onPostExecute.
     */
    private var playPosition: Long = -1
    override fun doInBackground(vararg out: Unit): Int {
        val storyManager = presenter.storyManager as CloudStoryManager
        val code = storyManager.createStoryContent(property, storyId, label)
        if (code.result.code == 0) {
            playPosition = (code.id)
        }
        return code.result.code
    }

    /**
     * onReady runs on both paths. On 0 the view gets the new id; any other code is passed to
     * showSaveFailed.
     */
    override fun onPostExecute(result: Int) {
        view.onReady()
        if (result == 0) {
            view.showProgress(storyId, playPosition, label)
        } else {
            view.showSaveFailed(result)
        }
    }

    override fun onCancelled() {
        view.onReady()
    }
}
