/*
 * Background task that passes the album to the story manager's deleteStory and reports the result
 * to the presenter's view. Codes 0 and 68405 both count as success: the view shows the deleted
 * state and then finishes. Any other code is shown as an error with a null message. Dismissing the
 * loading dialog cancels the task.
 */
package album.view

import android.content.DialogInterface
import app.cloud.story.CloudStoryManager
import e.a.a.b.a.support.ExecutableTask
import com.skt.prod.cloud.model.story.AlbumProperty

class SaveAlbumTask(
    val presenter: AlbumPresenterImpl,
    val property: AlbumProperty
) : ExecutableTask<Void, Void, Int>() {

    override fun doInBackground(vararg params: Void): Int {
        val manager = presenter.storyManager as CloudStoryManager
        return manager.deleteStory(property)
    }

    override fun onPreExecute() {
        presenter.view?.showCancelableLoading(
            object : DialogInterface.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    cancel(true)
                }
            })
    }

    override fun onCancelled() {
        presenter.view?.hideLoading()
    }

    override fun onPostExecute(result: Int) {
        presenter.view?.hideLoading()
        val successCode: Int = 0
        val autoDeletedCode: Int = 68405
        if (result == successCode || result == autoDeletedCode) {
            presenter.view?.showDeleted()
            presenter.view?.finish()
        } else {
            presenter.view?.showError(result, null)
        }
    }
}
