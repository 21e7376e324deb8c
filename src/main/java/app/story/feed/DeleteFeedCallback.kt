/*
 * Reports how a story delete turned out, but only when the presenter still has a view. A nonzero
 * id outside the four not-found codes gets a failure toast, and anything else gets the
 * property-specific delete message. The fragment is detached from its activity after the toast is
 * shown.
 */
package app.story.feed

import android.widget.Toast

import app.common.CollectionUtil
import app.toast.CloudToast
import app.ui.base.list.BaseFragment
import com.skt.prod.cloud.R

class DeleteFeedCallback(
        private val owner: DeleteFeedOwner,
        private val curStoryId: Int) : (StoryFeedPresenter) -> Unit {

    override fun invoke(item: StoryFeedPresenter) {
        owner.presenter.view?.let {
            val storyId = curStoryId
            val property = owner.property
            // 스토리를 찾을 수 없는 경우(68105, 68205, 68305, 68405)도 삭제 성공으로 처리한다.
            if (storyId != 0 && storyId != 68105 && storyId != 68205 && storyId != 68305 && storyId != 68405) {
                CloudToast.showResource(R.string.delete_fail_desc, Toast.LENGTH_SHORT)
            } else {
                // Example: a curStoryId of 0 or 68205 lands here, so the message comes from
                // CollectionUtil.deleteMessageRes for the owner's property.
                CloudToast.showResource(CollectionUtil.deleteMessageRes(property), Toast.LENGTH_SHORT)
            }
            (it as BaseFragment).unregisterFromActivity()
        }
    }

}
