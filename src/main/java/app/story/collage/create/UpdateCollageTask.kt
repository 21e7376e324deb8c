/*
 * Sends the edited collage of an existing story card to the cloud and reports the outcome on the
 * view. It follows the create task's steps: cancel wiring, gathering layout, filter, date and
 * metadata, and checking the user number and root storage id. Instead of creating, it calls the
 * update API with the property's card id and reads the updated collage from the response body. An
 * update event carrying that collage is broadcast only when the code is 0 and a collage came back.
 * On success the screen is notified and closed. On failure the code is shown, and code 68205 also
 * closes the screen.
 */
package app.story.collage.create

import android.content.DialogInterface
import app.cloud.story.CloudStoryManager
import e.a.a.b.a.support.ExecutableTask
import app.common.CollectionUtil
import app.media.payloads.CollageResponse
import app.media.payloads.StoryRepository
import app.media.payloads.StoryResults
import app.media.payloads.StoryRepository as StoryRepositoryImpl
import app.story.model.CollageCreateRequest
import app.util.TimeUtils as TimeFormatUtils
import com.skt.prod.cloud.model.story.CollageProperty
import com.skt.prod.cloud.model.story.CreationType

class UpdateCollageTask(
    private val property: CollageProperty,
    private val view: CollageView,
    private val presenter: CollagePresenterImpl
) : ExecutableTask<Void?, Void?, Int?>() {

    override fun onPreExecute() {
        view.setCancelListener(DialogInterface.OnCancelListener { cancel(true) })
    }

    override fun doInBackground(vararg params: Void?): Int {
        val storyManager = presenter.getStoryManager()
        val storyId = property.cardId
        // With no selected layout the request carries layout id 0.
        val layoutId = view.getSelectedItem()?.let { CollectionUtil.getLayoutId(it) } ?: 0L
        val filterId = CollectionUtil.getFilterId(view.getFilter())
        val dateStr = TimeFormatUtils.formatDateLocalized(System.currentTimeMillis())
        val descs = property.getCollageList()
        val metas = view.buildMetas(property.getCollageList())
        // Throws ClassCastException if the presenter holds any other StoryListener type.
        val manager = storyManager as CloudStoryManager
        if (!manager.authManager.get().hasUserNo()) {
            return 113
        }
        val storageId = manager.getRootId(manager.rootSource)
        // A negative root id ends the task here with 51102, which onPostExecute passes to
        // showErrorCode.
        if (storageId < 0L) {
            return 51102
        }
        val repository = manager.repository
        val memberId = manager.authManager.get().userNo
        val service = (repository as StoryRepositoryImpl).apiService
        val call = service.updateCollage(
            memberId,
            storyId,
            CollectionUtil.toRequestBody(
                CollageCreateRequest(
                    CreationType.MANUAL, storageId, layoutId, filterId, dateStr,
                    CollectionUtil.toCreateDescs(descs), metas
                )
            )
        )
        val apiResult = CollectionUtil.getCloudApiResult(call)
        // the updated collage comes from the response body, when there is one
        val body = call.response?.body() as CollageResponse?
        val result = StoryResults.CollageResult(apiResult, body?.collage)
        val code = result.result.resultCode
        // A zero code with no collage still returns 0, so the screen closes as updated even though
        // no event is sent.
        if (code == 0 && result.collage != null) {
            manager.broadcastStoryEvent("com.skt.prod.cloud.STORY_UPDATED", 102, result.collage)
        }
        return code
    }

    override fun onPostExecute(code: Int?) {
        view.dismissDialog()
        if (code == 0) {
            view.onUpdated()
            view.finish()
        } else {
            // The !! throws on a null result, but doInBackground's declared return type is a
            // non-null Int.
            view.showErrorCode(code!!)
            // For 68205 the error is shown and the screen closes anyway; any other non-zero code
            // leaves the screen open.
            if (code == 68205) {
                view.finish()
            }
        }
    }

    /**
     * Cancellation only dismisses the dialog: no message is shown and the screen stays open.
     */
    override fun onCancelled() {
        view.dismissDialog()
    }
}
