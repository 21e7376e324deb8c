/*
 * Declares the result holders and the operation signatures of the cloud file API in one interface,
 * so callers name them as TrashResults.X. Each nested class passes its ApiResult up to
 * OperationResult and exposes its own data as @JvmField fields, which Java code reads directly
 * without getters. Many classes share a shape and differ only in type. Each interface method's
 * return type fixes which result its operation produces.
 */
package app.cloud.files.api

import com.skt.prod.cloud.model.FileData
import app.api.request.OperationResult
import app.cloud.files.CloudEntry
import app.content.model.FileWithCount
import app.content.model.PhotoMetadata
import app.net.task.ApiResult
import app.content.model.FileSearchType
import app.content.model.SortField
import app.content.model.SortOrder
import app.transfer.task.UploadItem
import app.upload.listener.ProgressListener
import app.cloud.network.NetworkType

/**
 * Result types of the file operations. Each subclass hands the call's [ApiResult] to
 * [OperationResult] and carries the data specific to its operation.
 */
interface TrashResults {
    /**
     * Passes message to OperationResult and also keeps the same value in message2, so the base
     * result and this field read the same message.
     */
    class MessageResult(result: ApiResult, code: Int, message: String?) : OperationResult(result, message) {
        @JvmField val message2: String? = message
    }

    /**
     * files is the same list object as successes, not a copy; items may be null, so readers must
     * check it before iterating.
     */
    class ItemsResult(result: ApiResult, @JvmField val successes: List<FileData>, @JvmField val items: List<FileWithCount>?) : OperationResult(result, null) {
        @JvmField val files: List<FileData> = successes
    }

    /**
     * Same fields and aliasing as ItemsResult; the separate type lets fetchItemsWithFlag return a
     * result distinct from the one moveFilesAndFolders returns.
     */
    class ItemsPairResult(result: ApiResult, @JvmField val successes: List<FileData>, @JvmField val items: List<FileWithCount>?) : OperationResult(result, null) {
        @JvmField val files: List<FileData> = successes
    }

    /**
     * Returned by requestBatch; files may be null.
     */
    class ItemListResult(result: ApiResult, @JvmField val files: List<FileData>?) : OperationResult(result, null)

    class EntryListResult(result: ApiResult, @JvmField val entries: List<CloudEntry>?) : OperationResult(result, null)

    /**
     * exists is stored apart from alreadyExists, so nothing here ties the flag to whether the list
     * is empty; verifyFiles returns this type.
     */
    class AlreadyExistsResult(result: ApiResult, @JvmField val exists: Boolean, @JvmField val alreadyExists: List<CloudEntry>) : OperationResult(result, null)

    /**
     * The three single-file types share one nullable file field: SingleFileResult answers
     * renameFile, SingleFileSuccess answers fetchFile and fetchFolder, and SingleFileFailure
     * answers createFolder.
     */
    class SingleFileResult(result: ApiResult, @JvmField val file: FileData?) : OperationResult(result, null)

    class SingleFileSuccess(result: ApiResult, @JvmField val file: FileData?) : OperationResult(result, null)

    class SingleFileFailure(result: ApiResult, @JvmField val file: FileData?) : OperationResult(result, null)

    /** A rename's result: the renamed file or folder, null unless the server reported success. */
    class RenameResult(result: ApiResult, @JvmField val file: FileData?) : OperationResult(result, null)

    class ErrorResult(result: ApiResult, @JvmField val detail: PhotoMetadata?) : OperationResult(result, null)

    /**
     * files (and failedItems) read successes (and failures) under the names callers use.
     * The four ItemSplit types carry the same non-null successes and failures lists; only the type
     * tells them apart.
     */
    class ItemSplitResult(result: ApiResult, @JvmField val successes: List<FileData>, @JvmField val failures: List<FileWithCount>) : OperationResult(result, null) {
        @JvmField val files: List<FileData> = successes
    }

    /**
     * The only ItemSplit type that also exposes failedItems; deleteFiles and fetchDefaultList both
     * return it.
     */
    class ItemSplitError(result: ApiResult, @JvmField val successes: List<FileData>, @JvmField val failures: List<FileWithCount>) : OperationResult(result, null) {
        @JvmField val files: List<FileData> = successes
        @JvmField val failedItems: List<FileWithCount> = failures
    }

    /**
     * Returned by downloadFiles.
     */
    class ItemSplitPartial(result: ApiResult, @JvmField val successes: List<FileData>, @JvmField val failures: List<FileWithCount>) : OperationResult(result, null) {
        @JvmField val files: List<FileData> = successes
    }

    /**
     * Returned by moveFilesTo.
     */
    class ItemSplitFailure(result: ApiResult, @JvmField val successes: List<FileData>, @JvmField val failures: List<FileWithCount>) : OperationResult(result, null) {
        @JvmField val files: List<FileData> = successes
    }

    /**
     * Returned by copyFilesAndFolders; files aliases successes and items may be null, as in
     * ItemsResult.
     */
    class ItemsSuccess(result: ApiResult, @JvmField val successes: List<FileData>, @JvmField val items: List<FileWithCount>?) : OperationResult(result, null) {
        @JvmField val files: List<FileData> = successes
    }

    /**
     * Returned by shareFiles, while fetchFileDetails returns EntryListResult, which has the same
     * shape.
     */
    class EntryListFailure(result: ApiResult, @JvmField val entries: List<CloudEntry>?) : OperationResult(result, null)

    /**
     * Returned by uploadFileChunk; offset is a non-null Long here, so a caller always gets a
     * number, unlike NamedTimedResult.
     */
    class DetailedResult(
        result: ApiResult,
        @JvmField val parentFolderId: Long,
        @JvmField val fileName: String?,
        @JvmField val uploadUri: String?,
        @JvmField val offset: Long,
        @JvmField val fileSize: Long,
        @JvmField val fileId: Long,
    ) : OperationResult(result, null)

    /**
     * Returned by listFiles; files may be null and forced is kept alongside it.
     */
    class FlagResult(result: ApiResult, @JvmField val files: List<FileData>?, @JvmField val forced: Boolean) : OperationResult(result, null)

    class PayloadResult(result: ApiResult, @JvmField val payload: AutoDeletionCycle?) : OperationResult(result, null)

    /**
     * Open so NamedFlaggedItems can extend it; loadPageRange returns this base type and
     * searchFolders returns the subclass.
     */
    open class FlaggedItems(result: ApiResult, @JvmField val files: List<FileData>?, @JvmField val recursive: Boolean) : OperationResult(result, null)

    /**
     * Takes a non-null files list but stores it in the parent's nullable field, so code reading
     * through a FlaggedItems reference still sees List<FileData>?.
     */
    class NamedFlaggedItems(result: ApiResult, files: List<FileData>, recursive: Boolean, @JvmField val name: String?) : FlaggedItems(result, files, recursive)

    /**
     * Unlike TimedItems, offset here may be null.
     */
    class NamedTimedResult(
        result: ApiResult,
        @JvmField val parentFolderId: Long,
        @JvmField val fileName: String?,
        @JvmField val fileId: Long,
        @JvmField val offset: Long?,
        @JvmField val uploadKey: String?,
    ) : OperationResult(result, null)

    /**
     * Returned by searchByType; unlike FlagResult and FlaggedItems, files is non-null here, and
     * each result also carries an index and a timestamp.
     */
    class TimedItems(result: ApiResult, @JvmField val files: List<FileData>, @JvmField val index: Int, @JvmField val timestamp: Long) : OperationResult(result, null)

    // The file operations; CloudFileApiClient carries them out.
    fun moveFilesAndFolders(id: Long, fileList: List<FileData>, folderList: List<FileData>): TrashResults.ItemsResult
    fun copyFilesAndFolders(id: Long, fileList: List<FileData>, folderList: List<FileData>): TrashResults.ItemsSuccess
    fun fetchFile(id: Long, folderId: Long): TrashResults.SingleFileSuccess
    fun fetchFolder(id: Long, depth: Long): TrashResults.SingleFileSuccess
    fun listFiles(id: Int, n: Int, sort: SortField, order: SortOrder): TrashResults.FlagResult
    fun deleteFiles(deleteList: List<FileData>): TrashResults.ItemSplitError
    fun fetchFilesWithFolders(id: Long, fileList: List<FileData>, forceFolder: Boolean): TrashResults.ItemSplitResult
    fun verifyFiles(id: Long, long: Long, fileList: List<FileData>): TrashResults.AlreadyExistsResult
    fun moveFilesTo(id: Long, fileList: List<FileData>, paths: Long, separate: Boolean): TrashResults.ItemSplitFailure
    /**
     * This and several later operations return the bare OperationResult, so their callers get only
     * the ApiResult outcome and no payload.
     */
    fun renameFolder(id: Long, fileId: Long): OperationResult
    fun setFolderPassword(id: Long, fileId: Long, password: String): OperationResult
    fun searchFolders(id: Long, parentId: Long, n: Int, count: Int, sort: SortField, order: SortOrder): TrashResults.NamedFlaggedItems
    fun searchByType(id: Long, fileSearchType: FileSearchType, page: Int, limit: Int, sort: SortField, order: SortOrder): TrashResults.TimedItems
    fun loadPageRange(rows: Int, pages: Int): TrashResults.FlaggedItems
    fun fetchCycle(value: Long): TrashResults.PayloadResult
    fun setCycle(enum: Long, cycle: AutoDeletionCycle): OperationResult
    fun fetchDefaultList(): TrashResults.ItemSplitError
    fun fetchFileDetails(files: List<FileData>): TrashResults.EntryListResult
    fun fetchItemsWithFlag(fileList: List<FileData>, force: Boolean): TrashResults.ItemsPairResult
    fun renameFile(id: Long, file: FileData, name: String): TrashResults.SingleFileResult
    fun createFolder(id: Long, parentId: Long, folderName: String, overwrite: Boolean): TrashResults.SingleFileFailure
    fun shareFiles(id: Long, seq: Long, fileList: List<FileData>): TrashResults.EntryListFailure
    fun downloadFiles(id: Long, top: Long, files: List<FileData>, showBottom: Boolean): TrashResults.ItemSplitPartial
    fun loginAccount(id: Long, code: Long): OperationResult
    fun loginWithPassword(id: Long, code: Long, password: String): OperationResult
    fun changePassword(id: Long, fileId: Long, from: String?, password: String): OperationResult
    /**
     * The only method returning MessageResult, so its outcome is the one that carries a server
     * message through message2.
     */
    fun updateAccount(id: Long, code: Long, initials: String?, password: String?, count: Long, startIndex: Long): TrashResults.MessageResult
    fun uploadFileChunk(id: Long, fileId: Long, name: String?, size: Long, resume: Boolean, recursive: Boolean, allowUpdate: Boolean, conflict: String?): TrashResults.DetailedResult
    /**
     * Takes seventeen parameters, including a nullable NetworkType and ProgressListener, and
     * returns NamedTimedResult, whose offset may be null.
     */
    fun uploadFile(id: Long, uploadUri: String, fileName: String, parentId: Long, filePath: String, resume: Boolean, recursive: Boolean, allowUpdate: Boolean, modified: Long, size: Long, created: Long, startIndex: Long, removeQuery: Boolean, type: NetworkType?, trailer: ProgressListener?, detailIndex2: Long, sizeIndex2: Long): TrashResults.NamedTimedResult
    fun deleteItem(id: Long, path: Long, code: Long): OperationResult
    fun requestBatch(id: Long, requests: List<UploadItem>): TrashResults.ItemListResult
    fun uploadLocalFile(id: Long, uploadId: String?, parentPath: Long, localFilePath: String, offset: Long, name: String?, size: Long, listenerIndex: Long, listenerSize: ProgressListener?): OperationResult
    fun downloadLocalFile(id: Long, code: String?, dateId: Long, localFilePath: String): OperationResult
}
