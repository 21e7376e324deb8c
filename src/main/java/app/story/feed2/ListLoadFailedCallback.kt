package app.story.feed2

import android.widget.Toast
import app.toast.CloudToast
import com.skt.prod.cloud.R

/**
 * A page failed to load: the progress and the loading flag are cleared so the list can retry, and
 * the failure is shown.
 */
class ListLoadFailedCallback(private val presenter: StoryListPresenter) {

    fun onFailed(offset: Int, resultCode: Int) {
        val fragment = presenter.view as? StoryBaseFragment ?: return
        fragment.hideProgress()
        fragment.setLoadingMore(false)
        CloudToast.show(R.string.common_list_fail_desc, Toast.LENGTH_SHORT)
    }
}
