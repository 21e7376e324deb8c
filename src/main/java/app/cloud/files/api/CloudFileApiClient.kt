/*
 * Runs cloud file, favorites and trash requests and turns each one into a typed result. Every
 * method builds one new request object from its arguments, calls run() on it, and copies the
 * request's response plus a few output fields into a result class nested in TrashResults or into
 * an OperationResult. Nothing is shared between calls, so the methods can be called in any order
 * without setup. Null list outputs are mostly replaced with empty lists, while other outputs are
 * passed through unchanged. CheckUploadApi's result exposes uploadUri and offset, which match
 * parameters that uploadFile takes.
 */
package app.cloud.files.api

import api.favorites.AddFavorites
import api.favorites.GetFavoritesList
import api.favorites.RemoveFavorites
import app.cloud.api.file.CheckCopyApi
import app.cloud.api.file.CheckDecryptFileApi
import app.cloud.api.file.CheckEncryptFileApi
import app.cloud.api.file.CheckMoveApi
import app.cloud.api.file.CheckPasswordApi
import app.cloud.api.file.CheckUploadApi
import app.cloud.api.file.CopyApi
import app.cloud.api.file.CreateFolderApi
import app.cloud.api.file.DecryptFileApi
import app.cloud.api.file.DeleteApi
import app.cloud.api.file.DiskHeaderApi
import app.cloud.api.file.DiskUploadApi
import app.cloud.api.file.EncryptFileApi
import app.cloud.api.file.ExtractFileApi
import app.cloud.api.file.FileByIdApi
import app.cloud.api.file.FileByNameApi
import app.cloud.api.file.FileListRequest
import app.cloud.api.file.FolderListApi
import app.cloud.api.file.GetFileByIdApi
import app.cloud.api.file.MoveApi
import app.cloud.api.file.RecycledFileDownload
import app.cloud.api.file.RenameApi
import app.cloud.api.file.StreamingUrlApi
import app.trash.api.CheckDuplicateApi
import app.trash.api.GetListApi
import app.trash.api.GetRecyclerPropertyApi
import app.trash.api.RestoreApi
import app.trash.api.SetRecyclerPropertyApi
import app.trash.api.DeleteApi as TrashDeleteApi
import app.trash.api.TrashEmptyApi
import app.cloud.network.NetworkType
import app.api.request.OperationResult
import app.content.model.FileSearchType
import app.content.model.SortField
import app.content.model.SortOrder
import app.transfer.task.UploadItem
import app.upload.listener.ProgressListener
import com.skt.prod.cloud.model.FileData

/**
 * Has no fields, so one instance can be shared by callers. Each method returns only after its
 * request's run() has returned, so the result fields it reads are the ones left by that call.
 */
class CloudFileApiClient : TrashResults, CloudFileApiClientImpl {

    // Add to favorites
    override fun moveFilesAndFolders(id: Long, fileList: List<FileData>, folderList: List<FileData>): TrashResults.ItemsResult {
        val api = AddFavorites(id, fileList, folderList)
        api.run()
        // A null succeeded list becomes empty, but failed is handed on unchanged, so callers still
        // have to handle whatever nullability that field has.
        return TrashResults.ItemsResult(api.response, api.succeeded ?: emptyList(), api.failed)
    }

    // Remove from favorites
    override fun copyFilesAndFolders(id: Long, fileList: List<FileData>, folderList: List<FileData>): TrashResults.ItemsSuccess {
        val api = RemoveFavorites(id, fileList, folderList)
        api.run()
        // Same result mapping as the favorites add: only succeeded gets an empty-list default.
        return TrashResults.ItemsSuccess(api.response, api.succeeded ?: emptyList(), api.failed)
    }

    // Get single file
    override fun fetchFile(id: Long, folderId: Long): TrashResults.SingleFileSuccess {
        val api = GetFileByIdApi(id, folderId)
        api.run()
        // api.file is passed through unconverted, so whether it can be absent depends on the
        // request, not on this method.
        return TrashResults.SingleFileSuccess(api.response, api.file)
    }

    override fun fetchFolder(id: Long, depth: Long): TrashResults.SingleFileSuccess {
        // Uses FileByIdApi, a different request from fetchFile's GetFileByIdApi, and passes depth
        // as its second argument.
        val api = FileByIdApi(id, depth)
        api.run()
        return TrashResults.SingleFileSuccess(api.response, api.file)
    }

    // List favorites
    override fun listFiles(id: Int, n: Int, sort: SortField, order: SortOrder): TrashResults.FlagResult {
        val api = GetFavoritesList(id, n, sort, order)
        api.run()
        // The items and the hasMore flag are copied directly, with no empty-list default for
        // items.
        return TrashResults.FlagResult(api.response, api.items, api.hasMore)
    }

    // Delete files (deleted + failed lists)
    override fun deleteFiles(deleteList: List<FileData>): TrashResults.ItemSplitError {
        val api = TrashDeleteApi(deleteList)
        api.run()
        // Both deleted and failed default to empty, so the result never holds a null list.
        return TrashResults.ItemSplitError(api.response, api.deleted ?: emptyList(), api.failed ?: emptyList())
    }

    override fun fetchFilesWithFolders(id: Long, fileList: List<FileData>, forceFolder: Boolean): TrashResults.ItemSplitResult {
        // This DeleteApi is the one from app.cloud.api.file, not the trash request imported as
        // TrashDeleteApi. Its results Pair is split so that first and second become the two lists,
        // and each is empty when the Pair itself is null.
        val api = DeleteApi(id, fileList, forceFolder)
        api.run()
        return TrashResults.ItemSplitResult(
            api.response,
            api.results?.first ?: emptyList(),
            api.results?.second ?: emptyList()
        )
    }

    // Check before move
    override fun verifyFiles(id: Long, long: Long, fileList: List<FileData>): TrashResults.AlreadyExistsResult {
        val api = CheckMoveApi(id, long, fileList)
        api.run()
        // The unshare value is passed as is, and a null results list becomes empty.
        return TrashResults.AlreadyExistsResult(api.response, api.unshare, api.results ?: emptyList())
    }

    // Move files
    override fun moveFilesTo(id: Long, fileList: List<FileData>, paths: Long, separate: Boolean): TrashResults.ItemSplitFailure {
        val api = MoveApi(id, fileList, paths, separate)
        api.run()
        // Reads result2 rather than results. Each half of the Pair is defaulted separately, so a
        // null Pair gives two empty lists.
        return TrashResults.ItemSplitFailure(api.response, api.result2?.first ?: emptyList(), api.result2?.second ?: emptyList())
    }

    // Check before encrypting
    override fun renameFolder(id: Long, fileId: Long): OperationResult {
        val api = CheckEncryptFileApi(id, fileId)
        api.run()
        // Only the response is kept, because the second OperationResult argument is always null
        // here, as in every method that returns OperationResult.
        return OperationResult(api.response, null)
    }

    // Encrypt with password
    override fun setFolderPassword(id: Long, fileId: Long, password: String): OperationResult {
        val api = EncryptFileApi(id, fileId, password)
        api.run()
        return OperationResult(api.response, null)
    }

    // List folder contents
    override fun searchFolders(id: Long, parentId: Long, n: Int, count: Int, sort: SortField, order: SortOrder):
        TrashResults.NamedFlaggedItems {
        val api = FolderListApi(id, parentId, n, count, sort, order)
        api.run()
        // A null files list becomes empty, while hasMore and folderName are copied as they are.
        return TrashResults.NamedFlaggedItems(api.response, api.files ?: emptyList(), api.hasMore, api.folderName)
    }

    // List by type
    override fun searchByType(id: Long, fileSearchType: FileSearchType, page: Int, limit: Int, sort: SortField, order: SortOrder):
        TrashResults.TimedItems {
        val api = FileListRequest(id, fileSearchType, page, limit, sort, order)
        api.run()
        // Besides the list, responseMarkerStart and totalRowCount are passed through for the
        // caller to page with.
        return TrashResults.TimedItems(api.response, api.fileList ?: emptyList(), api.responseMarkerStart, api.totalRowCount)
    }

    override fun loadPageRange(rows: Int, pages: Int): TrashResults.FlaggedItems {
        val api = GetListApi(rows, pages)
        api.run()
        // trashList and endReached are passed through without defaults.
        return TrashResults.FlaggedItems(api.response, api.trashList, api.endReached)
    }

    // Get cycle
    override fun fetchCycle(value: Long): TrashResults.PayloadResult {
        val api = GetRecyclerPropertyApi(value)
        api.run()
        // Maps the raw day count back to an enum entry. If a hypothetical value of 30 comes back
        // and an entry's days equals 30, that entry is used. If no entry matches, cycle is null.
        // If two entries shared a days value, firstOrNull would pick the one declared first.
        val cycle = AutoDeletionCycle.values().firstOrNull { it.days == api.autoDeletionCycle }
        return TrashResults.PayloadResult(api.response, cycle)
    }

    // Set cycle
    override fun setCycle(enum: Long, cycle: AutoDeletionCycle): OperationResult {
        // The AutoDeletionCycle entry itself is handed to the request, not its days value, so any
        // conversion happens inside SetRecyclerPropertyApi.
        val api = SetRecyclerPropertyApi(enum, cycle)
        api.run()
        return OperationResult(api.response, null)
    }

    // Empty the trash
    override fun fetchDefaultList(): TrashResults.ItemSplitError {
        // Takes no arguments, and uses the deletedFiles and failedItems fields in place of the
        // deleted and failed lists that deleteFiles reads.
        val api = TrashEmptyApi()
        api.run()
        return TrashResults.ItemSplitError(api.response, api.deletedFiles ?: emptyList(), api.failedItems ?: emptyList())
    }

    // Check for duplicates
    override fun fetchFileDetails(files: List<FileData>): TrashResults.EntryListResult {
        val api = CheckDuplicateApi(files)
        api.run()
        // The duplicates are passed through as the request exposes them, with no empty-list
        // default.
        return TrashResults.EntryListResult(api.response, api.duplicates)
    }

    // Restore files
    override fun fetchItemsWithFlag(fileList: List<FileData>, force: Boolean): TrashResults.ItemsPairResult {
        val api = RestoreApi(fileList, force)
        api.run()
        // restored defaults to empty, but failed is passed on unchanged.
        return TrashResults.ItemsPairResult(api.response, api.restored ?: emptyList(), api.failed)
    }

    // Rename file
    override fun renameFile(id: Long, file: FileData, name: String): TrashResults.SingleFileResult {
        val api = RenameApi(id, file, name)
        api.run()
        // Only the renamed entry from the request is returned alongside the response.
        return TrashResults.SingleFileResult(api.response, api.renamed)
    }

    // Create folder
    override fun createFolder(id: Long, parentId: Long, folderName: String, overwrite: Boolean):
        TrashResults.SingleFileFailure {
        val api = CreateFolderApi(id, parentId, folderName, overwrite)
        api.run()
        // The folder output is returned as is, with no fallback when the request leaves it empty.
        return TrashResults.SingleFileFailure(api.response, api.folder)
    }

    // Check before copy
    override fun shareFiles(id: Long, seq: Long, fileList: List<FileData>): TrashResults.EntryListFailure {
        val api = CheckCopyApi(id, seq, fileList)
        api.run()
        // The results are forwarded without a null default, unlike copy's Pair results below.
        return TrashResults.EntryListFailure(api.response, api.results)
    }

    // Copy files
    override fun downloadFiles(id: Long, top: Long, files: List<FileData>, showBottom: Boolean):
        TrashResults.ItemSplitPartial {
        // The argument order differs from this method's parameters: files goes before top, which
        // is needed to match CopyApi's constructor.
        val api = CopyApi(id, files, top, showBottom)
        api.run()
        return TrashResults.ItemSplitPartial(api.response, api.results?.first ?: emptyList(), api.results?.second ?: emptyList())
    }

    // Check before decrypting
    override fun loginAccount(id: Long, code: Long): OperationResult {
        // Sends only the two ids. The outcome is read solely from the response.
        val api = CheckDecryptFileApi(id, code)
        api.run()
        return OperationResult(api.response, null)
    }

    // Decrypt with password
    override fun loginWithPassword(id: Long, code: Long, password: String): OperationResult {
        // The password goes straight into the request, and only the response is returned.
        val api = DecryptFileApi(id, code, password)
        api.run()
        return OperationResult(api.response, null)
    }

    // Check password
    override fun changePassword(id: Long, fileId: Long, from: String?, password: String): OperationResult {
        // from is nullable and is forwarded as null when absent, while password is required.
        val api = CheckPasswordApi(id, fileId, from, password)
        api.run()
        return OperationResult(api.response, null)
    }

    // Get streaming URL
    override fun updateAccount(id: Long, code: Long, initials: String?, password: String?, count: Long, startIndex: Long):
        TrashResults.MessageResult {
        val api = StreamingUrlApi(id, code, initials, password, count, startIndex)
        api.run()
        // Returns resultCode and deliveryUrl next to the response, so the caller can inspect the
        // code even when no URL is present.
        return TrashResults.MessageResult(api.response, api.resultCode, api.deliveryUrl)
    }

    // Check before upload
    override fun uploadFileChunk(
        id: Long, fileId: Long, name: String?, size: Long, resume: Boolean,
        recursive: Boolean, allowUpdate: Boolean, conflict: String?
    ): TrashResults.DetailedResult {
        val api = CheckUploadApi(id, fileId, name, size, resume, recursive, allowUpdate, conflict)
        api.run()
        // Copies seven values from the request, including uploadUri and offset, which line up with
        // uploadFile's uploadUri and startIndex-style parameters.
        return TrashResults.DetailedResult(api.response, api.parentFolderId, api.fileName, api.uploadUri, api.offset, api.fileSize, api.fileId)
    }

    // Upload file
    override fun uploadFile(
        id: Long, uploadUri: String, fileName: String, parentId: Long, filePath: String, resume: Boolean,
        recursive: Boolean, allowUpdate: Boolean, modified: Long, size: Long, created: Long,
        startIndex: Long, removeQuery: Boolean, type: NetworkType?, trailer: ProgressListener?,
        detailIndex2: Long, sizeIndex2: Long
    ): TrashResults.NamedTimedResult {
        // All seventeen parameters are passed positionally in declaration order. Reordering either
        // list would silently swap values of the same type, such as modified, size and created.
        val api = DiskUploadApi(
            id, uploadUri, fileName, parentId, filePath, resume, recursive, allowUpdate,
            modified, size, created, startIndex, removeQuery, type, trailer, detailIndex2, sizeIndex2
        )
        api.run()
        // The returned ids, name and time are the server-side values read back after the upload,
        // not the local arguments.
        return TrashResults.NamedTimedResult(
            api.response, api.serverParentFolderId, api.serverFileName,
            api.serverFileId, api.offset, api.serverTime
        )
    }

    // Extract file
    override fun deleteItem(id: Long, path: Long, code: Long): OperationResult {
        val api = ExtractFileApi(id, path, code)
        api.run()
        return OperationResult(api.response, null)
    }

    // Get files by name
    override fun requestBatch(
        id: Long,
        requests: List<UploadItem>
    ): TrashResults.ItemListResult {
        val api = FileByNameApi(id, requests)
        api.run()
        return TrashResults.ItemListResult(api.response, api.files)
    }

    override fun uploadLocalFile(
        id: Long, uploadId: String?, parentPath: Long, localFilePath: String,
        offset: Long, name: String?, size: Long, listenerIndex: Long, listenerSize: ProgressListener?
    ): OperationResult {
        // The name argument goes after size and listenerIndex in the request's constructor
        val api = DiskHeaderApi(id, uploadId, parentPath, localFilePath, offset, size, listenerIndex, name, listenerSize)
        // Only the response is reported, and no upload output fields are copied.
        api.run()
        return OperationResult(api.response, null)
    }

    // Download recycled file
    override fun downloadLocalFile(id: Long, code: String?, dateId: Long, localFilePath: String): OperationResult {
        // A null code is replaced with an empty string because RecycledFileDownload is given a
        // non-null String.
        val api = RecycledFileDownload(id, code ?: "", dateId, localFilePath)
        api.run()
        return OperationResult(api.response, null)
    }

}
