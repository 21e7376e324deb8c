/*
 * Handles the UI-thread result of saving a story into a folder. On code 0 it builds a completion
 * message and splits it into two snackbar text parts. The snackbar carries an OpenFolderAction for
 * the destination folder. Any other code shows an error toast chosen by code. The attached view
 * comes from the captured presenter, and progress is hidden before either branch.
 */
package app.story.feed2

import android.widget.Toast
import app.media.payloads.StoryResults.IdResult as SaveStoryResult
import app.toast.CloudToast
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager

internal class SaveResultCallback(private val outer: StoryFeedPresenter<*>,
                                  private val saveResult: SaveStoryResult,
                                  private val folderId: Long,
                                  private val folderName: String?) : (StoryFeedPresenter<*>) -> Unit {
    override fun invoke(presenter: StoryFeedPresenter<*>) {
        val view = outer.view ?: return
        val fragment = view as StoryBaseFragment
        if (fragment.isViewDestroyed) return
        fragment.hideProgress()

        val resultCode = saveResult.result.code
        if (resultCode == 0) {
            val name = folderName
            val targetFolderUid = saveResult.id
            val context = CloudApplication.getInstance().applicationContext
            // A non-empty folder name wins, so an empty string counts as no name. Otherwise the
            // root folder id selects the root-folder message, and anything else gets the plain
            // upload-complete text.
            val message = when {
                name != null && name.isNotEmpty() ->
                    context.getString(R.string.upload_complete_save_folder_format_desc_and, name)
                folderId == (CloudPreferenceManager.getInstance() as CloudPreferenceManager).rootFolderId ->
                    context.getString(R.string.upload_complete_save_folder_desc_and)
                else -> context.getString(R.string.transfer_upload_complete_desc)
            }
            // The split happens at the first apostrophe. For example, "Saved to 'Trip'" gives the
            // prefix "Saved to " and the suffix "'Trip'". With no apostrophe, the prefix is empty
            // and the suffix is the whole message.
            val quotePos = message.indexOf('\'')
            val prefix: String
            val suffix: String
            if (quotePos >= 0) {
                prefix = message.substring(0, quotePos)
                suffix = message.substring(quotePos)
            } else {
                prefix = ""
                suffix = message
            }
            // The folder id becomes the folder to open, and the id returned by the save becomes
            // the parent folder argument.
            fragment.showSnackBar(prefix, suffix, context.getString(R.string.common_open_save),
                    OpenFolderAction(fragment, folderId, name, targetFolderUid))
        } else {
            // 51101 gets its own server message. 68105, 68205, 68305 and 68405, the same codes
            // DeleteResultCallback treats as success, share the not-found message.
            CloudToast.show(when (resultCode) {
                51101 -> R.string.error_server_51101
                68105, 68205, 68305, 68405 -> R.string.story_not_found_desc
                else -> R.string.common_save_fail_desc
            }, Toast.LENGTH_SHORT)
        }
    }
}
