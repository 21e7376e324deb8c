/*
 * Runs the inherited over-quota check-and-delete flow on a fragment's files and reports the
 * outcome to one stored callback. The completion hooks first run the base behavior, then pass true
 * on finish or false on failure, together with the files that were downloaded and deleted.
 */
package app.overquota

import app.browse.main.FileListFragment
import app.base.activity.ToolbarBaseActivity as BaseAppCompatActivity
import com.skt.prod.cloud.model.FileData

class FileListDeleteHelper(defaultFileListFragment: FileListFragment) : OverQuotaDeleteController(defaultFileListFragment.activity as BaseAppCompatActivity) {
    private var callback: ((Boolean, List<FileData>) -> Unit)? = null

    fun loadFiles(files: ArrayList<FileData>, callback: ((Boolean, List<FileData>) -> Unit)?) {
        // Set before checkAndDelete runs, so the hooks below see this call's callback; each call
        // replaces the previous one, and a null callback leaves only the base behavior.
        this.callback = callback
        checkAndDelete(files)
    }

    override fun onDownloadFinished(bool: Boolean, downloadAndDeleteSuccessList: List<FileData>) {
        super.onDownloadFinished(bool, downloadAndDeleteSuccessList)
        this.callback?.invoke(true, downloadAndDeleteSuccessList)
    }

    override fun onDeleteFailed(i: Int, failedList: List<FileData>, downloadAndDeleteSuccessList: List<FileData>) {
        super.onDeleteFailed(i, failedList, downloadAndDeleteSuccessList)
        this.callback?.invoke(false, downloadAndDeleteSuccessList)
    }
}
