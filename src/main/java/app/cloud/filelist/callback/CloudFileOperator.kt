package app.cloud.filelist.callback

import app.api.request.OperationResult
import app.cloud.files.api.TrashResults
import app.di.activities.AppComponent
import app.sharefolder.ShareFolderManager
import app.ui.base.list.BaseFragment
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData

/**
 * The file operations of a shared folder's file list: those of FileOperator, with the shared
 * folder the list belongs to. Its items are renamed and deleted in the share, an archive's folder
 * is made beside it there, and items are copied or moved out of it into a folder of this user's
 * disk (the picker's).
 */
open class CloudFileOperator(
    fragment: BaseFragment,
    folderId: Long,
    @JvmField val shareFolderId: Long,
    callback: FileListCallbacks
) : FileOperator(fragment, folderId, callback) {

    val shareFolder: ShareFolderManager
        get() = (CloudApplication.getInstance().preferences as AppComponent).getStorage() as ShareFolderManager

    override fun renameItem(file: FileData, name: String): OperationResult =
        shareFolder.shareFolderApi.renameShareItem(file, name).let { TrashResults.SingleFileResult(it.result, it.file) }

    override fun checkCopy(folder: FileData, files: List<FileData>): OperationResult =
        shareFolder.shareFolderApi.checkCopyToDisk(diskId, folder.folderId, files)

    override fun copyItems(folder: FileData, files: List<FileData>, overwrite: Boolean): OperationResult =
        shareFolder.shareFolderApi.copyShareItemsToDisk(diskId, folder.folderId, files, overwrite)

    override fun checkMove(folder: FileData, files: List<FileData>): OperationResult =
        shareFolder.shareFolderApi.checkMoveToDisk(diskId, folder.folderId, files).let {
            TrashResults.AlreadyExistsResult(it.result, !it.entries.isNullOrEmpty(), it.entries ?: emptyList())
        }

    override fun moveItems(folder: FileData, files: List<FileData>, overwrite: Boolean): OperationResult =
        shareFolder.shareFolderApi.moveShareItemsToDisk(diskId, folder.folderId, files, overwrite)

    /** share/Delete, which also drops the items' stored rows of the share. */
    override fun trashItems(files: List<FileData>): OperationResult = shareFolder.moveFiles(files, false)

    override fun createFolderBeside(parentId: Long, name: String): OperationResult =
        shareFolder.createFolderInternal(shareFolderId, parentId, name, true)
}
