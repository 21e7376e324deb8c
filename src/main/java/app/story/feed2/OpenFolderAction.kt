/*
 * Snackbar action for a completed save. It logs the tap, dismisses the snackbar and opens the
 * destination folder in FolderContentActivity. When that folder is the root, the title is a
 * generic folder label instead of folderName.
 */
package app.story.feed2

import app.base.activity.BaseActivity
import ui.snackbar.SnackBar.OnActionListener
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.main.FolderContentActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager

internal class OpenFolderAction(private val onAction: StoryBaseFragment, private val storyId: Long,
                                private val folderName: String?,
                                private val parentFolderId: Long) : OnActionListener {

    override fun onAction(activity: BaseActivity) {
        CloudApplication.getInstance().statManager.logEvent(onAction.statScreenName(), "snackbar.uploadsite", "tap",
                null, null)
        onAction.dismissSnackBar()
        // Navigation is skipped when the activity is gone or finishing; the log and dismissal
        // above still happen.
        onAction.activity?.takeIf { !it.isFinishing }?.let {
            // storyId holds the destination folder id that SaveResultCallback passes in, so a
            // match with rootFolderId selects the common folder title.
            FolderContentActivity.startFolder(onAction.activity, storyId,
                    if (storyId == (CloudPreferenceManager.getInstance() as CloudPreferenceManager).rootFolderId) onAction.getString(
                            R.string.common_folder) else folderName, parentFolderId, null)
        }
    }
}
