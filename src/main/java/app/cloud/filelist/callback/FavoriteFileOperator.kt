/*
 * FileOperator variant that moves files and clears the favorite flag. Each action runs a
 * ResultTask that is registered in the fragment's task group and started in parallel. Both flows
 * carry a CancellationSignal, but it is only consulted in the result callbacks: once it is
 * cancelled, they return without touching the fragment or showing messages. Successful results are
 * cast to a specific TrashResults type and passed on to the FileListCallbacks. The user then gets
 * a toast chosen by how many items succeeded and failed.
 */
package app.cloud.filelist.callback

import android.content.DialogInterface
import android.widget.Toast
import androidx.core.os.CancellationSignal
import app.api.request.OperationResult
import app.cloud.files.api.TrashResults
import app.cloud.folder.inject.CloudFolderManagerImpl
import app.di.activities.AppComponent
import app.toast.CloudToast
import app.ui.base.list.BaseFragment
import app.util.ResultTask
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData
import app.common.CollectionUtil

class FavoriteFileOperator(baseFragment: BaseFragment, folderId:Long,override val callback:FileListCallbacks) : FileOperator(baseFragment,folderId,callback)
{
    override fun moveFilesToFolder(
        file: FileData,
        files: List<FileData>,
        overwrite: Boolean,
        cancelSignal: CancellationSignal
    )
    {
        // The caller supplies the cancel signal; registering the task before executing it puts it
        // in the fragment's group while it runs.
        val task = FileMoveTask(fragment, file, files, overwrite, cancelSignal)
        TaskRegistry.getOrCreateGroup(fragment).addTask(task)
        task.executeParallel()
    }

    /**
     * Both single-file overloads wrap the file in a new list, so the in-place filtering below
     * never touches a caller's collection.
     */
    override fun removeFavorite(file: FileData) {
        removeFavorites(arrayListOf(file))
    }

    override fun removeFavorites(file: FileData) {
        removeFavorites(arrayListOf(file))
    }
   /**
    * Takes a mutable list because items whose favoriteYn is false are removed from it in place; an
    * empty list returns before any dialog is shown.
    */
   fun removeFavorites(files:ArrayList<FileData>)
    {
        if(CollectionUtil.isEmpty(files))
            return

        val iterator = files.iterator()
        while (iterator.hasNext())
        {
            val item = iterator.next()
            if(!item.favoriteYn)
                iterator.remove()
        }


        val cancelSignal = CancellationSignal()
        // Cancelling the blocking dialog sets the signal, which later silences both result
        // callbacks.
        fragment.showBlockingDialog(false,SignalCancelListener(cancelSignal))


        val task = object : ResultTask<OperationResult>() {
            override fun onErrorCode(error: Int) {
                if (cancelSignal.isCanceled)
                    return

                fragment.unregisterFromActivity()
                CloudToast.showErrorCode(error, null)
            }

            // Example: with three favorites where two are cleared and one fails, files and fails
            // are both non-empty, so the partial-failure toast is shown. If nothing is cleared and
            // there is exactly one failure, the toast shows that failure's own count value as the
            // error code.
            override fun onSuccess(result: OperationResult?) {
                val target = result as TrashResults.ItemsSuccess
                if (!cancelSignal.isCanceled)
                {
                    fragment.unregisterFromActivity()
                    callback.onFilesAdded(target.files)
                    callback.onError()
                    callback.onEmpty()
                    val fails = target.items
                    if(CollectionUtil.isEmpty(fails))
                        CloudToast.showResource(R.string.favorite_release_complete_desc, Toast.LENGTH_SHORT)
                    else
                    {

                        if(CollectionUtil.isEmpty(target.files)&&CollectionUtil.size(fails)==1)
                            CloudToast.showErrorCode(fails!![0].count, null)
                        else if(CollectionUtil.isEmpty(target.files))
                            CloudToast.showResource(R.string.favorite_release_fail_desc, Toast.LENGTH_SHORT)
                        else
                            CloudToast.showResource(R.string.favorite_release_fail_except_fail_desc, Toast.LENGTH_SHORT)

                    }
                }
            }

            // Sends the filtered list, not the list as it was passed in, to the folder manager.
            override fun doInBackground(vararg empty: Void?): OperationResult? {
                val component = CloudApplication.getInstance().preferences as AppComponent
                val folderManger = component.repository as CloudFolderManagerImpl
                return folderManger.removeFavorite(files)
            }
        }
        TaskRegistry.getOrCreateGroup(fragment).addTask(task)
        task.executeParallel();
    }



    /**
     * Cancels the given signal when the dialog is cancelled, the same as the top-level
     * CancelListener.
     */
    class SignalCancelListener(private val cancelSignal:CancellationSignal) :
        DialogInterface.OnCancelListener
    {
        override fun onCancel(dialog: DialogInterface?) {
            cancelSignal.cancel()
        }

    }
    /**
     * Inner class, so it can reach the operator's callback and pass this operator to
     * ErrorMessageCallback; file is the destination, used as the target folder.
     */
    inner class FileMoveTask(private val fragment:BaseFragment, private val file:FileData, private val files:List<FileData>, private val overwrite: Boolean, private val cancellationSignal:CancellationSignal): ResultTask<OperationResult>()
    {
        override fun onErrorCode(error: Int) {
            if(cancellationSignal.isCanceled)
                return

            fragment.notifyViewDestroyed()
            CloudToast.showErrorCode(error, null)
        }

        override fun onSuccess(result: OperationResult?) {
            val response = result as TrashResults.ItemSplitFailure
            if(!cancellationSignal.isCanceled)
            {
                fragment.notifyViewDestroyed()

                // a moved folder other than type 100 needs a full refresh
                var found = false
                for( item in response.files)
                {
                    if(item.isFolder && item.defaultType != 100)
                    {
                        found = true
                        break
                    }
                }

                if(found)
                     callback.onRefreshRequested()

                // Any refresh request happens before this error summary. showMoveError gets the
                // target, the moved files, the failures and three message resources.
                showMoveError(file,response.files,response.failures,R.string.file_move_fail_storage_full_desc_and,R.string.file_move_fail_desc,R.string.folder_move_except_several_desc,
                    ErrorMessageCallback(this@FavoriteFileOperator, file)
                )
            }
        }

        override fun doInBackground(vararg empty: Void?): OperationResult? {
            val component = CloudApplication.getInstance().preferences as AppComponent
            val folderManger = component.repository as CloudFolderManagerImpl
            // The destination is the target's folderId, and the overwrite flag comes straight from
            // the caller of moveFilesToFolder.
            return folderManger.moveFiles(files,file.folderId,overwrite)
        }

    }
}
