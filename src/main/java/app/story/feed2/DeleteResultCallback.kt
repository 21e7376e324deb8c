/*
 * Runs on the UI thread after a story delete finishes. It shows a success or failure toast based
 * on the result code, then hides the fragment's progress indicator.
 */
package app.story.feed2

import android.widget.Toast

import app.toast.CloudToast
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.story.BaseProperty
import app.common.CollectionUtil

internal class DeleteResultCallback(private val outer: StoryFeedPresenter<*>,
                                    private val property: BaseProperty,
                                    private val resultCode: Int) : (StoryFeedPresenter<*>) -> Unit {
    override fun invoke(presenter: StoryFeedPresenter<*>) {
        // The view comes from the captured outer presenter, not the invoke argument. If that view
        // is detached or the fragment's view is gone, it returns without a toast and without
        // hiding progress.
        val view = outer.view ?: return
        val fragment = view as StoryBaseFragment
        if (fragment.isViewDestroyed) return
        // Codes 0, 68105, 68205, 68305 and 68405 all count as a completed delete.
        if (resultCode == 0 || resultCode == 68105 || resultCode == 68205
                || resultCode == 68305 || resultCode == 68405) {
            CloudToast.show(R.string.delete_complete_desc, Toast.LENGTH_SHORT)
        } else CloudToast.show(R.string.delete_fail_desc, Toast.LENGTH_SHORT)
        fragment.hideProgress()
    }
}
