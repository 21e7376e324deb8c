package app.cloud.filelist.callback

import app.ui.base.list.BaseFragment

/**
 * The file operations of a shared folder's file list: those of FileOperator, with the shared
 * folder the list belongs to.
 */
open class CloudFileOperator(
    fragment: BaseFragment,
    folderId: Long,
    @JvmField val shareFolderId: Long,
    callback: FileListCallbacks
) : FileOperator(fragment, folderId, callback)
