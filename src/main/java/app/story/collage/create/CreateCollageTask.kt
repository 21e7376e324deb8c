/*
 * Sends a new collage to the cloud and reports the outcome on the view. onPreExecute ties dialog
 * cancellation to cancelling the task. doInBackground gathers the selected layout id, filter id,
 * localized date, collage descriptions and metadata, then checks for a user number and a root
 * storage id before calling the create API. A creation event is broadcast only when the server
 * answers 0. Whether the task finishes or is cancelled, the dialog is dismissed. The result is the
 * server code, or a local code when a precondition fails.
 */
package app.story.collage.create

import android.content.DialogInterface
import app.cloud.story.CloudStoryManager
import e.a.a.b.a.support.ExecutableTask
import app.common.CollectionUtil
import app.media.payloads.StoryRepository as StoryRepositoryImpl
import app.story.model.CollageCreateRequest
import app.util.TimeUtils as TimeFormatUtils
import com.skt.prod.cloud.model.story.CollageProperty
import com.skt.prod.cloud.model.story.CreationType

class CreateCollageTask(
    private val property: CollageProperty,
    private val view: CollageView,
    private val presenter: CollagePresenterImpl
) : ExecutableTask<Void?, Void?, Int?>() {

    override fun onPreExecute() {
        view.setCancelListener(DialogInterface.OnCancelListener { cancel(true) })
    }

    override fun doInBackground(vararg params: Void?): Int {
        val storyManager = presenter.getStoryManager()
        // With no selected layout the request carries layout id 0 rather than failing.
        val layoutId = view.getSelectedItem()?.let { CollectionUtil.getLayoutId(it) } ?: 0L
        val filterId = CollectionUtil.getFilterId(view.getFilter())
        val dateStr = TimeFormatUtils.formatDateLocalized(System.currentTimeMillis())
        val descs = property.getCollageList()
        // The metadata is built before the user and storage checks, so this work happens even when
        // the task returns early below.
        val metas = view.buildMetas(property.getCollageList())
        // The cast throws ClassCastException if the presenter was built with a StoryListener of
        // any other type.
        val manager = storyManager as CloudStoryManager
        if (!manager.authManager.get().hasUserNo()) {
            return 113
        }
        val storageId = manager.getRootId(manager.rootSource)
        // A negative root id ends the task before any network call, and the view then shows the
        // same generic error as a server failure.
        if (storageId < 0L) {
            return 51102
        }
        val repository = manager.repository
        val memberId = manager.authManager.get().userNo
        val call = (repository as StoryRepositoryImpl).apiService.createCollage(
            memberId,
            CollectionUtil.toRequestBody(
                CollageCreateRequest(
                    CreationType.MANUAL, storageId, layoutId, filterId, dateStr,
                    CollectionUtil.toCreateDescs(descs), metas
                )
            )
        )
        val result = CollectionUtil.getCloudApiResult(call)
        // other screens are told about the new story only when the server accepted it
        if (result.resultCode == 0) {
            manager.broadcastStoryEvent("com.skt.prod.cloud.STORY_CREATED", 102, null)
        }
        return result.resultCode
    }

    override fun onPostExecute(code: Int?) {
        view.dismissDialog()
        // Any non-zero code, including the local 113 and 51102, leads to the same generic error,
        // and the code itself is not shown.
        if (code == 0) {
            view.showCreated()
        } else {
            view.showError()
        }
    }

    override fun onCancelled() {
        view.dismissDialog()
    }
}
