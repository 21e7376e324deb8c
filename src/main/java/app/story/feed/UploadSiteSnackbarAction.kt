/*
 * Handles the snackbar's action: it logs a tap, dismisses the snackbar, and then opens the given
 * folder in FolderContentActivity with the sort key passed at construction.
 */
package app.story.feed

import android.app.Activity
import app.base.activity.BaseActivity
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.main.FolderContentActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.lib.stat.StatManager
import ui.snackbar.SnackBar

class UploadSiteSnackbarAction(
    private val owner: StoryFeedFragment,
    private val folderId: Long,
    private val folderName: String,
    sortKey: Long
) :
    SnackBar.OnActionListener {
    private val sortKey: Long

    init {
        this.sortKey = sortKey
    }

    override fun onAction(host: BaseActivity) {
        (CloudApplication.getInstance().networkService as StatManager).logEvent(
            owner.statName,
            "snackbar.uploadsite",
            "tap",
            null,
            null
        )
        owner.dismissSnackBar()
        // If the fragment has no activity, or that activity is finishing, the handler stops after
        // logging and dismissing.
        val activity: Activity = owner.activity ?: return
        if (activity.isFinishing) return
        val currentActivity = owner.activity
        val id = folderId
        val prefs = CloudPreferenceManager.getInstance()
        // The root folder, matched by the stored root folder id, is titled with the common folder
        // string; any other folder keeps folderName.
        FolderContentActivity.startFolder(
            currentActivity,
            id,
            if (id == (prefs as CloudPreferenceManager).getRootFolderId()) owner.getString(R.string.common_folder) else folderName,
            sortKey,
            null
        )
    }

}
