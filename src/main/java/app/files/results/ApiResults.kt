/*
 * Result types that pair an ApiResult with typed data. Each one builds on OperationResult with a
 * null second argument, so its data lives only in the class's own fields. @JvmField makes those
 * fields plain public fields for Java callers, with no getters.
 */
package app.files.results

import app.api.request.OperationResult
import app.cloud.files.CloudEntry as CloudApiResult
import app.content.model.CountedId
import app.content.model.FileWithCount
import app.net.task.ApiResult
import com.skt.prod.cloud.model.FileData

interface ApiResults {
	class FlaggedResult(result: ApiResult, @JvmField val flagged: Boolean) : OperationResult(result, null)

	class ItemResult(result: ApiResult, @JvmField val item: HiddenDisk?) : OperationResult(result, null)

	/**
	 * Holds the same nullable HiddenDisk as ItemResult, plus an index and a flag.
	 */
	class IndexedItemResult(result: ApiResult, @JvmField val item: HiddenDisk?, @JvmField val index: Int, @JvmField val flagged: Boolean) : OperationResult(result, null)

	class NamedTimestampResult(result: ApiResult, @JvmField val name: String?, @JvmField val timestamp: Long) : OperationResult(result, null)

	class ToggleListResult(result: ApiResult, @JvmField val enabled: Boolean, @JvmField val visible: Boolean, @JvmField val entries: List<CloudApiResult>?) : OperationResult(result, null)

	class FileListsResult(result: ApiResult, @JvmField val files: List<FileData>?, @JvmField val folders: List<FileWithCount>?, @JvmField val extraFiles: List<FileData>?) : OperationResult(result, null)

	/**
	 * Unlike the other list results, entries is typed as a mutable ArrayList rather than a
	 * read-only List.
	 */
	class EntryListResult(result: ApiResult, @JvmField val entries: ArrayList<CloudApiResult>?) : OperationResult(result, null)

	/**
	 * Has the same fields and nullability as ToggleListResult.
	 */
	class ToggleListResultAlt(result: ApiResult, @JvmField val enabled: Boolean, @JvmField val visible: Boolean, @JvmField val entries: List<CloudApiResult>?) : OperationResult(result, null)

	/**
	 * Has the same fields and nullability as FileListsResult.
	 */
	class FileListsResultAlt(result: ApiResult, @JvmField val files: List<FileData>?, @JvmField val folders: List<FileWithCount>?, @JvmField val extraFiles: List<FileData>?) : OperationResult(result, null)

	/**
	 * Only ids may be null. failures and maybeSuccesses are non-null, so a result with nothing in
	 * them must carry empty lists.
	 */
	class IdListsResult(result: ApiResult, @JvmField val ids: List<Long>?, @JvmField val failures: List<CountedId>, @JvmField val maybeSuccesses: List<Long>) : OperationResult(result, null)
}
