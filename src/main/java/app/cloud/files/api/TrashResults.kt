package app.cloud.files.api

import com.skt.prod.cloud.model.FileData
import app.api.request.OperationResult
import app.cloud.files.CloudEntry
import app.content.model.FileWithCount
import app.content.model.PhotoMetadata
import app.net.task.ApiResult

/**
 * Result types of the file operations. Each subclass hands the call's [ApiResult] to
 * [OperationResult] and carries the data specific to its operation.
 */
interface TrashResults {
    class MessageResult(result: ApiResult, code: Int, val message: String?) : OperationResult(result, null)

    /**
     * ItemsResult, ItemsPairResult and ItemsSuccess share one shape; successes is never null while
     * items may be.
     */
    class ItemsResult(result: ApiResult, val successes: List<FileData>, val items: List<FileWithCount>?) : OperationResult(result, null)

    class ItemsPairResult(result: ApiResult, val successes: List<FileData>, val items: List<FileWithCount>?) : OperationResult(result, null)

    class ItemListResult(result: ApiResult, val files: List<FileData>?) : OperationResult(result, null)

    class EntryListResult(result: ApiResult, val entries: List<CloudEntry>?) : OperationResult(result, null)

    /**
     * alreadyExists is non-null regardless of exists.
     */
    class AlreadyExistsResult(result: ApiResult, val exists: Boolean, val alreadyExists: List<CloudEntry>) : OperationResult(result, null)

    /**
     * The three single-file types share one shape and file may be null in each; only the type
     * tells them apart.
     */
    class SingleFileResult(result: ApiResult, val file: FileData?) : OperationResult(result, null)

    class SingleFileSuccess(result: ApiResult, val file: FileData?) : OperationResult(result, null)

    class SingleFileFailure(result: ApiResult, val file: FileData?) : OperationResult(result, null)

    class ErrorResult(result: ApiResult, val detail: PhotoMetadata?) : OperationResult(result, null)

    /**
     * The four ItemSplit types carry the same non-null successes and failures lists; only the type
     * tells them apart.
     */
    class ItemSplitResult(result: ApiResult, val successes: List<FileData>, val failures: List<FileWithCount>) : OperationResult(result, null)

    class ItemSplitError(result: ApiResult, val successes: List<FileData>, val failures: List<FileWithCount>) : OperationResult(result, null)

    class ItemSplitPartial(result: ApiResult, val successes: List<FileData>, val failures: List<FileWithCount>) : OperationResult(result, null)

    class ItemSplitFailure(result: ApiResult, val successes: List<FileData>, val failures: List<FileWithCount>) : OperationResult(result, null)

    class ItemsSuccess(result: ApiResult, val successes: List<FileData>, val items: List<FileWithCount>?) : OperationResult(result, null)

    class EntryListFailure(result: ApiResult, val entries: List<CloudEntry>?) : OperationResult(result, null)

    class DetailedResult(
        result: ApiResult,
        val sequence: Long,
        val name: String?,
        val path: String?,
        val size: Long,
        val modified: Long,
        val count: Long,
    ) : OperationResult(result, null)

    class FlagResult(result: ApiResult, val files: List<FileData>?, val forced: Boolean) : OperationResult(result, null)

    class PayloadResult(result: ApiResult, val payload: AutoDeletionCycle?) : OperationResult(result, null)

    /**
     * Open so NamedFlaggedItems can add a name; files is nullable here, though NamedFlaggedItems
     * always passes a non-null list.
     */
    open class FlaggedItems(result: ApiResult, val files: List<FileData>?, val recursive: Boolean) : OperationResult(result, null)

    class NamedFlaggedItems(result: ApiResult, files: List<FileData>, recursive: Boolean, val name: String?) : FlaggedItems(result, files, recursive)

    /**
     * Unlike TimedItems, timestamp here may be null.
     */
    class NamedTimedResult(
        result: ApiResult,
        val sequence: Long,
        val label: String?,
        val size: Long,
        val timestamp: Long?,
        val hash: String?,
    ) : OperationResult(result, null)

    class TimedItems(result: ApiResult, val files: List<FileData>, val index: Int, val timestamp: Long) : OperationResult(result, null)
}
