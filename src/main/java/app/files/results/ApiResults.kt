package app.files.results

import app.api.request.OperationResult
import app.cloud.files.CloudEntry as CloudApiResult
import app.content.model.CountedId
import app.content.model.FileWithCount
import app.net.task.ApiResult
import com.skt.prod.cloud.model.FileData

interface ApiResults {
	/**
	 * None of these results passes content to OperationResult; each carries its data in its own
	 * typed fields instead.
	 */
	class FlaggedResult(result: ApiResult, val flagged: Boolean) : OperationResult(result, null)

	class ItemResult(result: ApiResult, val item: HiddenDisk?) : OperationResult(result, null)

	class IndexedItemResult(result: ApiResult, val item: HiddenDisk?, val index: Int, val flagged: Boolean) : OperationResult(result, null)

	class NamedTimestampResult(result: ApiResult, val name: String?, val timestamp: Long) : OperationResult(result, null)

	class ToggleListResult(result: ApiResult, val enabled: Boolean, val visible: Boolean, val entries: List<CloudApiResult>?) : OperationResult(result, null)

	class FileListsResult(result: ApiResult, val files: List<FileData>?, val folders: List<FileWithCount>?, val extraFiles: List<FileData>?) : OperationResult(result, null)

	class EntryListResult(result: ApiResult, val entries: ArrayList<CloudApiResult>?) : OperationResult(result, null)

	/**
	 * Same fields as ToggleListResult, but a separate type, so an `is` check can tell the two
	 * apart.
	 */
	class ToggleListResultAlt(result: ApiResult, val enabled: Boolean, val visible: Boolean, val entries: List<CloudApiResult>?) : OperationResult(result, null)

	class FileListsResultAlt(result: ApiResult, val files: List<FileData>?, val folders: List<FileWithCount>?, val extraFiles: List<FileData>?) : OperationResult(result, null)

	/**
	 * Only ids may be null; failures and maybeSuccesses must always be given, even if empty.
	 */
	class IdListsResult(result: ApiResult, val ids: List<Long>?, val failures: List<CountedId>, val maybeSuccesses: List<Long>) : OperationResult(result, null)
}
