/*
 * Shows the result of saving a story into a folder. The fragment is detached from its activity
 * first, whatever the result code. On code 0 it builds a snackbar message from the folder name or
 * the root-folder check and adds an action for the saved location. Other codes map to one of three
 * toasts, and every visible step needs the presenter to still have a view.
 */
package app.story.feed

import android.widget.Toast

import app.media.payloads.StoryResults.IdResult as SaveResponse
import app.toast.CloudToast
import app.ui.base.list.BaseFragment
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager

class SaveResultCallback(
        private val owner: SaveResultOwner,
        private val saveResultResponse: SaveResponse,
        private val parentId: Long,
        private val parentName: String?) : (StoryFeedPresenter) -> Unit {

    override fun invoke(item: StoryFeedPresenter) {
        // This runs before the result code is read, so the fragment is detached on success and
        // failure alike.
        owner.presenter.view?.let {
            (it as BaseFragment).unregisterFromActivity()
        }

        val resultCode = saveResultResponse.result.code
        when (resultCode) {
            0 -> {
                owner.presenter.view?.let {
                    val id = parentId
                    val fileId = saveResultResponse.id
                    val name = parentName
                    val fragment = it as StoryFeedFragment

                    val context = CloudApplication.getInstance().applicationContext
                    var messageBodyNormal: String
                    // A non-empty parentName is formatted into the text. Otherwise a parentId
                    // equal to the stored root folder id picks the root-folder text, and any other
                    // id gets the generic upload-complete text.
                    messageBodyNormal = if (!name.isNullOrEmpty()) {
                        context.getString(R.string.upload_complete_save_folder_format_desc_and, name)
                    } else {
                        if (id == (CloudPreferenceManager.getInstance() as CloudPreferenceManager).rootFolderId) {
                            context.getString(R.string.upload_complete_save_folder_desc_and)
                        } else {
                            context.getString(R.string.transfer_upload_complete_desc)
                        }
                    }

                    var messageBodyForQuotation = ""
                    // Splits at the first apostrophe: the text before it becomes the styled part
                    // and the rest, apostrophe included, stays normal. Example: "Saved in 'Trip'"
                    // gives "Saved in " and "'Trip'". With no apostrophe the styled part stays
                    // empty and the whole text is normal.
                    val srvMsgIndex = messageBodyNormal.indexOf('\'')
                    val isMessageBodyForQuotationExists = srvMsgIndex >= 0
                    if (isMessageBodyForQuotationExists) {
                        messageBodyForQuotation = messageBodyNormal.substring(0, srvMsgIndex)
                        messageBodyNormal = messageBodyNormal.substring(srvMsgIndex)
                    }
                    var messageBodyForStyle = messageBodyForQuotation

                    // The snackbar action gets parentId, the name (an empty string when null) and
                    // the id returned by the save.
                    fragment.showSnackBar(messageBodyForStyle, messageBodyNormal,
                            context.getString(R.string.common_open_save),
                            UploadSiteSnackbarAction(fragment, id, name ?: "", fileId))
                }
            }
            else -> {
                owner.presenter.view?.let {
                    when (resultCode) {
                        51101 ->
                            CloudToast.showResource(R.string.error_server_51101, Toast.LENGTH_SHORT)
                        // These four codes share the story-not-found message and 51101 has its
                        // own. Every other nonzero code gets the generic save-failure toast.
                        68105, 68205, 68305, 68405 ->
                            CloudToast.showResource(R.string.story_not_found_desc, Toast.LENGTH_SHORT)
                        else ->
                            CloudToast.showResource(R.string.common_save_fail_desc, Toast.LENGTH_SHORT)
                    }
                }
            }
        }
    }
}
