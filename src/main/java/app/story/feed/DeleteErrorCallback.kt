/*
 * Handles a failed story delete as a presenter callback. If the presenter still has a view, it
 * detaches that fragment from its activity. It then shows a generic server-error toast, unless the
 * kept story id is 0 or one of the four not-found codes.
 */
package app.story.feed

import android.widget.Toast

import app.toast.CloudToast
import app.ui.base.list.BaseFragment
import com.skt.prod.cloud.R

class DeleteErrorCallback(
        private val owner: DeleteErrorOwner,
        private val curStoryId: Int) : (StoryFeedPresenter) -> Unit {

    override fun invoke(item: StoryFeedPresenter) {
        owner.presenter.view?.let {
            (it as BaseFragment).unregisterFromActivity()
            val storyId = curStoryId
            if (storyId != 0 && storyId != 68105 && storyId != 68205 && storyId != 68305 && storyId != 68405) {
                CloudToast.showResource(R.string.error_server_default_and, Toast.LENGTH_SHORT)
            }
        }
    }

}
