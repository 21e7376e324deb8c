/*
 * Holds the state that the collage tasks share: the attached view, the current property, the
 * running load and save tasks, and the story listener. The tasks reach that listener through
 * getStoryManager. onFinished cancels both tasks before it drops the view.
 */
package app.story.collage.create

import app.cloud.story.StoryListener
import e.a.a.b.a.support.ExecutableTask
import app.util.Utilities
import com.skt.prod.cloud.model.story.CollageProperty

class CollagePresenterImpl(
    val repository: FilterRepository,
    private val storyManager: StoryListener
) : CollagePresenter {

    var view: CollageView? = null
    var property: CollageProperty? = null
    var loadTask: ExecutableTask<Void?, Void?, Int?>? = null
    var saveTask: ExecutableTask<Void?, Void?, Int?>? = null

    /**
     * Exposes the private listener, which the create and update tasks then cast to
     * CloudStoryManager.
     */
    fun getStoryManager(): StoryListener = storyManager

    override fun onValue(view: CollageView?) {
        this.view = view
    }

    override fun onFinished() {
        Utilities.cancelTask(loadTask)
        Utilities.cancelTask(saveTask)
        view = null
    }
}
