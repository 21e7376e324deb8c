/*
 * Keeps the DeleteView and the running task for a delete screen: onValue binds the view, and
 * onFinished cancels the task through Utilities and drops the view.
 */
package e.a.a.a.a.c.delete

import app.cloud.story.StoryListener
import app.util.Utilities
import e.a.a.b.a.support.ExecutableTask

class DeletePresenter(val storyManager: StoryListener) : DeleteContract {
    var view: DeleteView? = null
    var task: ExecutableTask<Void?, Void?, Int>? = null

    override fun onValue(value: DeleteView?) {
        view = value
    }

    override fun onFinished() {
        Utilities.cancelTask(task)
        view = null
    }
}
