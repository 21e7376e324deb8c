/*
 * Handles the result of a server operation started for the file held by a HiddenPasswordCallback,
 * and does nothing once the cancellation signal is set. Success and error code 51210 both report
 * that item as changed and ask for a refresh. Every other code first calls notifyViewDestroyed on
 * the fragment, then shows a toast or dialog chosen by the code.
 */
package app.cloud.filelist.callback

import android.widget.Toast

import androidx.core.os.CancellationSignal
import app.api.ResultListener
import app.api.request.OperationResult
import app.browse.main.TagHolder
import app.toast.CloudToast
import app.ui.dialog.CloudDialog
import app.util3.TaskRegistry
import com.skt.prod.cloud.R

class EncryptCallback(private val owner:HiddenPasswordCallback,private val cancelSignal:CancellationSignal) : ResultListener<OperationResult>
{
    override fun onCode(error: Int) {
        if(cancelSignal.isCanceled)
            return

        when(error)
        {
            // Unlike the other branches, 51210 skips notifyViewDestroyed; after a toast for the
            // code, it still treats the item as changed and requests a refresh.
            51210->{
                CloudToast.showErrorCode(error,null)
                owner.operator.callback.onItemChanged(TagHolder(1,owner.fileData))
                owner.operator.callback.onRefreshRequested()
            }

            51200->{
                owner.operator.fragment.notifyViewDestroyed()
                // The dialog is added to the fragment's task group before it is shown, so it is
                // tracked with that fragment's tasks; a null baseActivity throws here.
                val tasks = TaskRegistry.getOrCreateGroup(owner.operator.fragment)
                val dialog = CloudDialog.showResourceMessage(owner.operator.fragment.baseActivity ?: throw NullPointerException(),R.string.file_encrypt_fail_duplicate_name_desc)
                tasks.addTask(dialog)
                dialog.showDialog()

            }

            51202->{
                owner.operator.fragment.notifyViewDestroyed()
                CloudToast.showResource(R.string.file_encrypt_fail_zero_size_desc,Toast.LENGTH_SHORT)
            }

            106->{
                owner.operator.fragment.notifyViewDestroyed()
                CloudToast.showErrorCode(error,null)
            }

            else->{
                owner.operator.fragment.notifyViewDestroyed()
                CloudToast.showResource(R.string.file_encrypt_fail_desc,Toast.LENGTH_SHORT)
            }
        }

    }

    override fun onData(data: OperationResult) {
        if(!cancelSignal.isCanceled)
        {
            owner.operator.fragment.notifyViewDestroyed()
            owner.operator.callback.onItemChanged(TagHolder(1,owner.fileData))
            owner.operator.callback.onRefreshRequested()
        }
    }

}
