/*
 * FileOperator variant that deletes trash items on the server and mirrors the deletion locally.
 * doBackup runs a TrashDeleteTask in the fragment's task group. That task's background step calls
 * deleteFiles; when the response code is 0, it removes the deleted files and any failures with
 * count 51405 from the local DAO, then updates the quota. The listener then receives a Pair of
 * succeeded files and failed items, and collectFiles builds a deletion list from such a pair.
 */
package app.cloud.filelist.callback

import android.util.Pair
import app.api.ResultListener
import app.api.request.OperationResult
import app.cloud.files.api.CloudFileApiClient
import app.cloud.files.api.TrashResults
import app.cloud.folder.inject.CloudFolderManagerImpl
import app.content.model.FileWithCount
import app.di.activities.AppComponent
import app.ui.base.list.BaseFragment
import app.util.ResultTask
import app.util3.TaskRegistry
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData
import app.common.CollectionUtil

class TrashDeleter(baseFragment: BaseFragment,folderId:Long,override val callback:FileListCallbacks) : FileOperator(baseFragment,folderId,callback)
{
    override fun collectFiles(
        direct: List<FileData>,
        children: List<FileWithCount>
    ): ArrayList<FileData> {
        return collectFilesToDelete(direct, children)
    }

    /**
     * Example: direct [A] with children [(B, 51405), (C, 7)] gives [A, B]. Null or empty inputs
     * add nothing, so when both are empty the result is an empty list.
     */
    fun collectFilesToDelete(
        direct: List<FileData>,
        children: List<FileWithCount>?
    ):ArrayList<FileData>
    {
        val files = ArrayList<FileData>()

        if(!CollectionUtil.isEmpty(direct))
            files.addAll(direct)

        if(!CollectionUtil.isEmpty(children))
        {
            for(item in children!!)
            {
                if(item.count== 51405)
                    files.add(item.file)
            }

        }

        return files

    }
    override fun doBackup(
        files: List<FileData>,
        callback: ResultListener<Pair<MutableList<FileData>, MutableList<FileWithCount>>>
    )
    {
        val task = TrashDeleteTask(files, callback)
        TaskRegistry.getOrCreateGroup(fragment).addTask(task)
        task.executeParallel()
    }

    override fun cancel() {

    }

    /**
     * Nested, not inner: it holds only the files and the listener, with no reference to the
     * operator or the fragment.
     */
    class TrashDeleteTask( private val files:List<FileData>,private val callback:ResultListener<Pair<MutableList<FileData>,MutableList<FileWithCount>>>):
        ResultTask<OperationResult>()
    {
        override fun onErrorCode(error: Int) {
            callback.onCode(error)
        }

        override fun onSuccess(result: OperationResult?) {
            // The result is cast to ItemSplitError, and its file list and failures are cast to
            // mutable lists to build the pair.
            val res =  result as TrashResults.ItemSplitError?
            val data = Pair(res!!.files as MutableList<FileData>, res.failedItems as MutableList<FileWithCount>)
            callback.onData(data)

        }

        override fun doInBackground(vararg empty: Void?): OperationResult? {
            val component = CloudApplication.getInstance().preferences as AppComponent
            val folderManger = component.repository as CloudFolderManagerImpl
            val files = files
            val api = folderManger.cloudApi as CloudFileApiClient
            val delete = api.deleteFiles(files)

            // Local cleanup runs only for code 0; the response is returned either way.
            if(delete.result.code == 0)
            {
                val items = ArrayList<FileData>()
                items.addAll(delete.files)
                val fails = delete.failedItems
                for(result in fails)
                {
                    // Such failures are deleted locally even though they stay in failedItems in
                    // the pair the listener receives.
                    if(result.count == 51405)
                        items.add(result.file)
                }

                folderManger.fileDao.deleteTrashes(items)
                folderManger.overQuotaViewModel.updateQuota(true)
            }

            return delete
        }
    }
}
