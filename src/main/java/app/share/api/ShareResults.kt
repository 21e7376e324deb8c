package app.share.api

import app.api.request.OperationResult
import app.cloud.api.ApiResult as CloudApiResult
import app.cloud.files.api.TrashResults
import app.net.task.ApiResult
import com.skt.prod.cloud.activities.share.fragment.SharedFolderFragment
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.share.ShareFolderSendFolderTicketData
import com.skt.prod.cloud.model.share.ShareFolderUserData

interface ShareResults {
	/**
	 * The files and the recursive flag go to TrashResults.FlaggedItems; only name and count are
	 * kept here.
	 */
	class ShareOptionsResult(result: ApiResult, files: List<FileData>?, recursive: Boolean, val name: String?, val count: Int) : TrashResults.FlaggedItems(result, files, recursive)

	/**
	 * Same data as the parent of ShareOptionsResult, but this one stores it in its own fields.
	 */
	class FileFlagResult(result: ApiResult, val files: List<FileData>?, val recursive: Boolean) : OperationResult(result, null)

	class ShareEntriesResult(result: ApiResult, val entries: List<CloudApiResult>?) : OperationResult(result, null)

	class ShareTimeRangeResult(result: ApiResult, val startTime: Long, val endTime: Long, val label: String?) : OperationResult(result, null)

	// The last argument is accepted but not stored.
	class ShareInfoResult(result: ApiResult, val folderId: Long, val folderName: String?, val folderUrl: String?, unused: Int) : OperationResult(result, null)

	/**
	 * Here users is never null. ShareUsersResultAlt allows null.
	 */
	class ShareUsersResult(result: ApiResult, val users: List<ShareFolderUserData>) : OperationResult(result, null)

	class ShareUsersResultAlt(result: ApiResult, val users: List<ShareFolderUserData>?) : OperationResult(result, null)

	class SharedFolderTicketsResult(result: ApiResult, val tickets: List<SharedFolderFragment.SharedFolderTicketData>?) : OperationResult(result, null)

	class SendFolderTicketsResult(result: ApiResult, val tickets: List<ShareFolderSendFolderTicketData>?) : OperationResult(result, null)
}
