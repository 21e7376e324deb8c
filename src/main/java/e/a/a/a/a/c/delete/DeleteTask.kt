/*
 * Calls the story manager in doInBackground and reports to a DeleteView. Progress is shown before
 * the work and cancels the task when dismissed. Afterwards progress hides and the view finishes on
 * result 0 or shows the result code otherwise; cancellation only hides progress.
 */
package e.a.a.a.a.c.delete

import android.content.DialogInterface
import app.cloud.story.CloudStoryManager
import com.skt.prod.cloud.model.MediaData
import e.a.a.b.a.support.ExecutableTask

class DeleteTask(val view: DeleteView, val presenter: DeletePresenter, val ids: List<MediaData>) : ExecutableTask<Void?, Void?, Int>() {
    override fun doInBackground(vararg params: Void?) = (presenter.storyManager as CloudStoryManager).createMovie(ids)

    override fun onPreExecute() {
        view.showProgress(DialogInterface.OnCancelListener { cancel(true) })
    }

    override fun onPostExecute(result: Int) {
        view.hideProgress()
        // 0 means the stories were deleted
        if (result == 0) {
            view.finish()
        } else {
            view.showErrorMessage(result)
        }
    }

    override fun onCancelled() {
        view.hideProgress()
    }
}
