/*
 * Shares a folder through the share API in the background, then either opens the invite screen or
 * reports the failure. Both callbacks return early once the cancellation signal is set. Otherwise
 * they unregister the fragment from its activity before doing anything else. doInBackground calls
 * shareFolder on the ShareFolderApi taken from the app component.
 */
package app.cloud.filelist.callback

import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.share.ShareFolderInviteActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData
import app.api.request.OperationResult
import app.di.activities.AppComponent
import app.share.api.ShareFolderApi
import app.toast.CloudToast
import app.ui.dialog.CloudDialog
import app.util.ResultTask

internal class ShareFolderInviteTask(
    private val fileOperator: FileOperator,
    private val file: FileData,
    private val callback: androidx.core.os.CancellationSignal
) : ResultTask<OperationResult>() {
    override fun onErrorCode(code: Int) {
        // When callback.isCanceled is true, the outcome is dropped without touching the fragment.
        if (callback.isCanceled) {
            return
        }

        fileOperator.fragment.unregisterFromActivity()
        // Codes 63123 and 63122 each show a titled dialog with folder_share_fail_desc and a child
        // or parent description string, and any other code shows an error toast. Both dialog
        // branches throw if the fragment has no activity.
        if (code == 63123) {
            CloudDialog.showTitledMessage(
                fileOperator.fragment.activity!!,
                R.string.folder_share_fail_desc,
                R.string.folder_share_fail_child_desc
            ).show()
        } else if (code == 63122) {
            CloudDialog.showTitledMessage(
                fileOperator.fragment.activity!!,
                R.string.folder_share_fail_desc,
                R.string.folder_share_fail_parent_desc
            ).show()
        } else {
            CloudToast.showErrorCode(code, null)
        }
    }

    override fun onSuccess(result: OperationResult) {
        // Uses the same cancellation guard as onErrorCode, so a canceled share never opens the
        // invite screen.
        if (callback.isCanceled) {
            return
        }

        fileOperator.fragment.unregisterFromActivity()
        val fragment = fileOperator.fragment
        // A resumed fragment starts the invite activity right away with 1007 as the last argument;
        // otherwise the start is stored in pendingRunnable.
        if (fragment.isResumed) {
            ShareFolderInviteActivity.startInviteFolder(fragment, file, null, null, 1007)
        } else {
            // The runnable reads fileOperator.fragment again when it runs, instead of using the
            // fragment captured above.
            fragment.pendingRunnable = Runnable {
                ShareFolderInviteActivity.startInviteFolder(
                    fileOperator.fragment,
                    file,
                    null,
                    null,
                    1007
                )
            }
        }
    }

    override fun doInBackground(vararg params: Void?): OperationResult {
        val shareFolderApi = (CloudApplication.getInstance().preferences as AppComponent).deviceInfo
        return (shareFolderApi as ShareFolderApi).shareFolder(file)
    }
}
