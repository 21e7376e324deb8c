/*
 * Cancels the presenter's current loadTask with interruption when invoked; if no task is set,
 * nothing happens.
 */
package app.story.viewer.base

import com.skt.prod.cloud.model.story.BaseProperty

class CancelTaskAction(private val presenter: StoryPresenter<*, *>,
                       item: BaseProperty,
                       storyId: Long,
                       label: String) : () -> Unit {
    override fun invoke() {
        presenter.loadTask?.run {
            cancel(true)
        }
    }
}
