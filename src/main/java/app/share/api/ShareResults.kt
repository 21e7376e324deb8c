/*
 * Declares the share-folder operations as one interface, together with the result classes that
 * several of them return. Every operation returns an OperationResult or a subclass of it, either
 * declared below or taken from TrashResults and ClubService. Tickets are addressed by a String key
 * in some calls and by a Long id in others, and targets by share folder id or disk id. The
 * parameter types therefore show which identifier each call needs. The result classes here expose
 * plain vals, which Java reaches through getters.
 */
package app.share.api

import app.api.request.OperationResult
import app.cloud.files.CloudEntry as CloudApiResult
import app.cloud.files.api.TrashResults
import app.net.task.ApiResult
import com.skt.prod.cloud.activities.share.fragment.SharedFolderFragment
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.share.ShareFolderSendFolderTicketData
import com.skt.prod.cloud.model.share.ShareFolderUserData
import app.club.api.ClubService
import app.club.api.ClubService.ContactsResult
import app.cloud.files.api.TrashResults.DetailedResult
import app.cloud.files.api.TrashResults.EntryListFailure
import app.cloud.files.api.TrashResults.ErrorResult
import app.cloud.files.api.TrashResults.ItemListResult
import app.cloud.files.api.TrashResults.ItemSplitFailure
import app.cloud.files.api.TrashResults.ItemSplitPartial
import app.cloud.files.api.TrashResults.ItemSplitResult
import app.cloud.files.api.TrashResults.MessageResult
import app.cloud.files.api.TrashResults.NamedTimedResult
import app.cloud.files.api.TrashResults.RenameResult
import app.cloud.files.api.TrashResults.SingleFileResult
import app.cloud.files.api.TrashResults.SingleFileSuccess
import app.content.model.FileWithCount
import app.content.model.SortField
import app.content.model.SortOrder
import app.transfer.task.ShareFolderUploadItem
import app.upload.listener.ProgressListener
import com.skt.prod.cloud.model.ContactItem

interface ShareResults {

	/*
	 * The share API as ShareFolderApi carries it out (UserApiProvider hands out this type).
	 */
	fun getInvitationMemberList(): ClubService.ContactsResult

	/**
	 * Looks up by the String ticket key, as getShareTimeRange and rejectShareTicket also do. The
	 * other ticket calls take a Long ticket id instead.
	 */
	fun getShareTicketInfo(shareTicketKey: String): ShareInfoResult

	fun resendShareTicket(shareTicketId: Long): OperationResult

	fun updateSharePermission(shareTicketId: Long, folderId: Long, permission: Boolean): OperationResult

	fun kickShareFolderUser(shareTicketId: Long, folderId: Long): OperationResult

	fun deleteShareTicket(shareTicketId: Long): OperationResult

	fun updateShareTicket(shareTicketId: Long, permission: Boolean): OperationResult

	fun getShareTimeRange(shareTicketKey: String): ShareTimeRangeResult

	fun rejectShareTicket(shareTicketKey: String): OperationResult

	fun exitSharedFolder(shareFolderId: Long): OperationResult

	fun getSendShareTickets(shareFolderId: Long): SendFolderTicketsResult

	fun getReceivedShareTickets(): SharedFolderTicketsResult

	fun checkPassword(shareFolderId: Long, fileId: Long, password: String): OperationResult

	fun getFileById(shareFolderId: Long, fileId: Long): SingleFileSuccess

	fun getFolderById(shareFolderId: Long, fileId: Long): SingleFileSuccess

	/**
	 * Sort criteria here are raw Long codes, while getFileList takes SortField and SortOrder
	 * values.
	 */
	fun getSharingFolderList(sortBy: Long, sortDirection: Long): FileFlagResult

	fun getSharedFolderList(sortBy: Long, sortDirection: Long): FileFlagResult

	/**
	 * Keyed by share folder id, and its users list may be null. getSharedFolderUsers is keyed by
	 * ticket id, and its users list is non-null.
	 */
	fun getSharingFolderUsers(shareFolderId: Long): ShareUsersResultAlt

	fun getSharedFolderUsers(shareTicketId: Long): ShareUsersResult

	/**
	 * Takes a marker and a limit along with the sort settings. The returned ShareOptionsResult
	 * adds a name and a count to the flagged file list.
	 */
	fun getFileList(shareTicketId: Long, folderId: Long, marker: Long, limit: Long, sort: SortField, order: SortOrder): ShareOptionsResult

	fun createShareFolder(targetFolder: FileData): OperationResult

	fun deleteShareFolder(shareFolderId: Long, shareTime: Long): OperationResult

	fun createShareTicket(folderId: Long, members: List<ContactItem>): OperationResult

	fun createFolder(shareFolderId: Long, parentId: Long, folderName: String, overwrite: Boolean): SingleFileResult

	fun renameShareItem(file: FileData, targetName: String): RenameResult

	/**
	 * Copy calls return ItemSplitPartial and move calls return ItemSplitFailure, in each of three
	 * directions: into a share folder, from disk and to disk.
	 */
	fun copyShareItemsToShareFolder(targetShareFolderId: Long, targetParentFolderId: Long, files: List<FileData>, overwrite: Boolean): ItemSplitPartial

	fun moveShareItemsToShareFolder(targetShareFolderId: Long, targetParentFolderId: Long, files: List<FileData>, overwrite: Boolean): ItemSplitFailure

	/**
	 * Takes music files as a second list beside files. moveShareItemsFromDisk has no such list.
	 */
	fun copyShareItemsFromDisk(targetShareFolderId: Long, targetParentFolderId: Long, sourceFolderId: Long, files: List<FileData>, musicFiles: List<FileData>, overwrite: Boolean): ItemSplitPartial

	fun moveShareItemsFromDisk(targetShareFolderId: Long, targetParentFolderId: Long, sourceFolderId: Long, files: List<FileData>, overwrite: Boolean): ItemSplitFailure

	fun copyShareItemsToDisk(targetDiskId: Long, targetParentFolderId: Long, files: List<FileData>, overwrite: Boolean): ItemSplitPartial

	fun moveShareItemsToDisk(targetDiskId: Long, targetParentFolderId: Long, files: List<FileData>, overwrite: Boolean): ItemSplitFailure

	/**
	 * The check calls take the same target and source ids as the matching copy or move, but no
	 * overwrite flag. Copy checks return EntryListFailure, and move checks return
	 * ShareEntriesResult.
	 */
	fun checkCopyFromDisk(targetShareFolderId: Long, targetParentFolderId: Long, sourceFolderId: Long, files: List<FileData>): EntryListFailure

	fun checkCopyToShareFolder(targetShareFolderId: Long, targetParentFolderId: Long, files: List<FileData>): EntryListFailure

	fun checkCopyToDisk(targetDiskId: Long, targetParentFolderId: Long, files: List<FileData>): EntryListFailure

	fun checkMoveToShareFolder(targetShareFolderId: Long, targetParentFolderId: Long, files: List<FileData>): ShareEntriesResult

	fun checkMoveFromDisk(targetShareFolderId: Long, targetParentFolderId: Long, sourceFolderId: Long, files: List<FileData>): ShareEntriesResult

	fun checkMoveToDisk(targetDiskId: Long, targetParentFolderId: Long, files: List<FileData>): ShareEntriesResult

	/**
	 * Works on a list of FileData with no share folder id, unlike the copy and move calls.
	 */
	fun deleteShareItems(files: List<FileData>, willDelete: Boolean): ItemSplitResult

	/**
	 * orderOrType may be null. diskId and folderId are passed alongside the share folder id and
	 * file id.
	 */
	fun getStreamingUrl(shareFolderId: Long, fileId: Long, orderOrType: String?, diskId: Long, folderId: Long): MessageResult

	fun getImageProperty(shareFolderId: Long, fileId: Long): ErrorResult

	fun checkCreateShareFolder(folderId: Long): OperationResult

	/**
	 * Checks one item by name and count. checkUploadFiles checks a list of ShareFolderUploadItem
	 * in one call and returns an ItemListResult.
	 */
	fun checkUpload(shareFolderId: Long, sourceFolderId: Long, itemName: String?, itemCount: Long, overwrite: Boolean): DetailedResult

	fun checkUploadFiles(requests: List<ShareFolderUploadItem>): ItemListResult

	/**
	 * Here url and downloadUrl are typed Long, while fileUri is a nullable String. listener may be
	 * null.
	 */
	fun transferRange(method: String?, url: Long, downloadUrl: Long, localFilePath: String, checksum: Long, fileUri: String?, uploadId: Long, operation: Long, listener: ProgressListener?): OperationResult

	/**
	 * Unlike transferRange, this takes the upload target as a String uploadUri. It also carries
	 * both created and modified times and an offset and length, and the listener may be null.
	 */
	fun uploadItem(uploadUri: String, shareFolderId: Long, sourceFolderId: Long, fileName: String, filePath: String, overwrite: Boolean, requestId: Long, phantomUri: Long, createdTime: Long, modifiedTime: Long, listener: ProgressListener?, offset: Long, length: Long): NamedTimedResult

	fun extractFile(shareFolderId: Long, sourceFolderId: Long, targetParentFolderId: Long): OperationResult


	/**
	 * Hands files and recursive to TrashResults.FlaggedItems and declares only name and count
	 * itself.
	 */
	class ShareOptionsResult(result: ApiResult, files: List<FileData>?, recursive: Boolean, val name: String?, val count: Int) : TrashResults.FlaggedItems(result, files, recursive)

	/**
	 * Holds the same files and recursive pair as ShareOptionsResult, but stores it directly on
	 * OperationResult rather than through FlaggedItems.
	 */
	class FileFlagResult(result: ApiResult, val files: List<FileData>?, val recursive: Boolean) : OperationResult(result, null)

	class ShareEntriesResult(result: ApiResult, val entries: List<CloudApiResult>?) : OperationResult(result, null)

	/**
	 * Carries start and end as Long values, with a label that may be null.
	 */
	class ShareTimeRangeResult(result: ApiResult, val startTime: Long, val endTime: Long, val label: String?) : OperationResult(result, null)

	// The last argument is accepted but not stored.
	class ShareInfoResult(result: ApiResult, val folderId: Long, val folderName: String?, val folderUrl: String?, unused: Int) : OperationResult(result, null)

	class ShareUsersResult(result: ApiResult, val users: List<ShareFolderUserData>) : OperationResult(result, null)

	class ShareUsersResultAlt(result: ApiResult, val users: List<ShareFolderUserData>?) : OperationResult(result, null)

	/**
	 * The ticket items are SharedFolderFragment's nested SharedFolderTicketData type, and the list
	 * may be null.
	 */
	class SharedFolderTicketsResult(result: ApiResult, val tickets: List<SharedFolderFragment.SharedFolderTicketData>?) : OperationResult(result, null)

	/**
	 * The list may be null, as in SharedFolderTicketsResult, but it holds
	 * ShareFolderSendFolderTicketData items.
	 */
	class SendFolderTicketsResult(result: ApiResult, val tickets: List<ShareFolderSendFolderTicketData>?) : OperationResult(result, null)
}
