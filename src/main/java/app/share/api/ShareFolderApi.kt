/*
 * Implements the share-folder service as a thin adapter: each override builds one new request
 * object from its arguments, calls that object's no-argument run(), then copies the object's
 * response and payload properties into a result type from ShareResults, TrashResults, ClubService
 * or OperationResult. The methods keep no fields of their own, so calls do not depend on each
 * other's order. The copy, move and check methods share one argument layout whose first value
 * picks the direction, with -1L filling ids that the direction does not use. A few methods adjust
 * the outcome after the call, either remapping an error code or appending locally known failures.
 */
package app.share.api

import app.api.request.OperationResult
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
import app.share.api.ShareResults.FileFlagResult
import app.share.api.ShareResults.SendFolderTicketsResult
import app.share.api.ShareResults.ShareEntriesResult
import app.share.api.ShareResults.ShareInfoResult
import app.share.api.ShareResults.ShareOptionsResult
import app.share.api.ShareResults.ShareTimeRangeResult
import app.share.api.ShareResults.ShareUsersResult
import app.share.api.ShareResults.ShareUsersResultAlt
import app.share.api.ShareResults.SharedFolderTicketsResult
import app.content.model.FileWithCount
import app.content.model.SortField
import app.content.model.SortOrder
import app.transfer.task.ShareFolderUploadItem
import app.upload.listener.ProgressListener
import com.skt.prod.cloud.model.ContactItem
import com.skt.prod.cloud.model.FileData
import app.common.CollectionUtil

/**
 * Extends ShareFolderApiImpl and implements ShareResults; every member below is an override, and
 * each returns a value built only after its own request has run.
 */
class ShareFolderApi : ShareFolderApiImpl(), ShareResults {

    override fun getInvitationMemberList(): ClubService.ContactsResult {
        // Inside the run block, the bare run() resolves to the request's own member, because the
        // standard run needs a block argument. Since the standard run is inline, the inner return
        // leaves getInvitationMemberList directly. Every method below repeats this shape.
        return GetInvitationMemberListApi().run {
            run()
            // The response and members are read only after run() returns, so the call must stay
            // ahead of them; moving it after the constructor arguments' use would read whatever
            // the object held before running.
            return ContactsResult(
                response, members
            )
        }
    }

    override fun getShareTicketInfo(shareTicketKey: String): ShareInfoResult {
        return GetShareTicketInfoApi(shareTicketKey).run {
            run()
            // Four ticket fields are copied from the request next to its response, in the order
            // ShareInfoResult takes them.
            return ShareInfoResult(
                response, ticketId, ownerNickname, folderName, permission
            )
        }
    }

    override fun resendShareTicket(shareTicketId: Long): OperationResult {
        return ResendShareTicketApi(shareTicketId).run {
            run()
            // Calls that return no payload pass null as the second OperationResult argument;
            // callers get only the response.
            return OperationResult(response, null)
        }
    }

    override fun updateSharePermission(
        shareTicketId: Long, folderId: Long, permission: Boolean
    ): OperationResult {
        return UpdateShareFolderPermissionApi(shareTicketId, folderId, permission).run {
            run()
            return OperationResult(response, null)
        }
    }

    override fun kickShareFolderUser(shareTicketId: Long, folderId: Long): OperationResult {
        return KickShareFolderUserApi(shareTicketId, folderId).run {
            run()
            return OperationResult(response, null)
        }
    }

    override fun deleteShareTicket(shareTicketId: Long): OperationResult {
        return DeleteShareTicketApi(shareTicketId).run {
            run()
            return OperationResult(response, null)
        }
    }

    override fun updateShareTicket(shareTicketId: Long, permission: Boolean): OperationResult {
        return UpdateShareTicketApi(shareTicketId, permission).run {
            run()
            return OperationResult(response, null)
        }
    }

    override fun getShareTimeRange(shareTicketKey: String): ShareTimeRangeResult {
        return AcceptShareTicketApi(shareTicketKey).run {
            run()
            // Runs AcceptShareTicketApi with the key and returns the shareFolderId, folderId and
            // folderName the request exposes, not a separate time-range call.
            return ShareTimeRangeResult(
                response, shareFolderId, folderId, folderName
            )
        }
    }

    override fun rejectShareTicket(shareTicketKey: String): OperationResult {
        return RejectShareTicketApi(shareTicketKey).run {
            run()
            return OperationResult(response, null)
        }
    }

    override fun exitSharedFolder(shareFolderId: Long): OperationResult {
        return ExitSharedFolderApi(shareFolderId).run {
            run()
            return OperationResult(response, null)
        }
    }

    override fun getSendShareTickets(shareFolderId: Long): SendFolderTicketsResult {
        return GetSendShareTicketListApi(shareFolderId).run {
            run()
            return SendFolderTicketsResult(
                response, tickets
            )
        }
    }

    override fun getReceivedShareTickets(): SharedFolderTicketsResult {
        return GetRecvShareTicketListApi().run {
            run()
            return SharedFolderTicketsResult(
                response, tickets
            )
        }
    }

    override fun checkPassword(shareFolderId: Long, fileId: Long, password: String): OperationResult {
        return CheckPasswordApi(shareFolderId, fileId, password).run {
            run()
            return OperationResult(response, null)
        }
    }

    override fun getFileById(shareFolderId: Long, fileId: Long): SingleFileSuccess {
        return GetFileByIdApi(shareFolderId, fileId).run {
            run()
            // getFileById and getFolderById build the same SingleFileSuccess type; the only
            // difference is that this one reads the request's file property and the other reads
            // folder.
            return SingleFileSuccess(response, file)
        }
    }

    override fun getFolderById(shareFolderId: Long, fileId: Long): SingleFileSuccess {
        return GetFolderByIdApi(shareFolderId, fileId).run {
            run()
            return SingleFileSuccess(response, folder)
        }
    }

    override fun getSharingFolderList(sortBy: Long, sortDirection: Long): FileFlagResult {
        return GetSharingFolderListApi(sortBy, sortDirection).run {
            run()
            // The hasMore flag is forwarded unchanged so callers can tell whether the folder list
            // continues.
            return FileFlagResult(response, folders, hasMore)
        }
    }

    override fun getSharedFolderList(sortBy: Long, sortDirection: Long): FileFlagResult {
        return GetSharedFolderListApi(sortBy, sortDirection).run {
            run()
            return FileFlagResult(response, folders, hasMore)
        }
    }

    override fun getSharingFolderUsers(shareFolderId: Long): ShareUsersResultAlt {
        return GetSharingFolderUserListApi(shareFolderId).run {
            run()
            // The users value is passed as the request exposes it, without the empty-list default
            // that getSharedFolderUsers applies.
            return ShareUsersResultAlt(response, users)
        }
    }

    override fun getSharedFolderUsers(shareTicketId: Long): ShareUsersResult {
        return GetSharedFolderUserListApi(shareTicketId).run {
            run()
            // A null users value becomes an empty list, so ShareUsersResult never receives null
            // from this path.
            return ShareUsersResult(response, users ?: emptyList())
        }
    }

    override fun getFileList(
        shareTicketId: Long, folderId: Long, marker: Long, limit: Long, sort: SortField, order: SortOrder
    ): ShareOptionsResult {
        // The marker, limit, sort and order arguments are forwarded in parameter order.
        // reachedEnd, folderName and permission come back with the page of files.
        return GetListApi(shareTicketId, folderId, marker, limit, sort, order).run {
            run()
            return ShareOptionsResult(
                response, files, reachedEnd, folderName, permission
            )
        }
    }

    override fun createShareFolder(targetFolder: FileData): OperationResult {
        return CreateShareFolderApi(targetFolder).run {
            run()
            return OperationResult(response, null)
        }
    }

    override fun deleteShareFolder(shareFolderId: Long, shareTime: Long): OperationResult {
        return DeleteShareFolderApi(shareFolderId, shareTime).run {
            run()
            return OperationResult(response, null)
        }
    }

    override fun createShareTicket(folderId: Long, members: List<ContactItem>): OperationResult {
        return CreateShareTicketApi(folderId, members).run {
            run()
            return OperationResult(response, null)
        }
    }

    override fun createFolder(
        shareFolderId: Long, parentId: Long, folderName: String, overwrite: Boolean
    ): SingleFileResult {
        return CreateFolderApi(shareFolderId, parentId, folderName, overwrite).run {
            run()
            return SingleFileResult(response, createdFolder)
        }
    }

    override fun renameShareItem(file: FileData, targetName: String): RenameResult {
        return RenameShareItemApi(file, targetName).run {
            run()
            return RenameResult(response, renamedItem)
        }
    }

    // The first constructor argument selects the direction (0: to disk, 1: from disk, 2: between share folders);
    // ids that do not apply to that direction are passed as -1L.
    override fun copyShareItemsToShareFolder(
        targetShareFolderId: Long, targetParentFolderId: Long, files: List<FileData>, overwrite: Boolean
    ): ItemSplitPartial {
        // The positional layout is (direction, target share folder id, target disk id, target
        // parent id, source folder id, files, overwrite). For example, a copy into share folder 7
        // under parent 42 sends (2, 7, -1, 42, -1, files, overwrite).
        return CopyShareItemsApi(2L, targetShareFolderId, -1L, targetParentFolderId, -1L, files, overwrite).run {
            run()
            // The explicit this.files is needed because the files parameter shadows the request's
            // property inside the lambda; without it, the result would echo the input list. Null
            // lists become empty lists.
            return ItemSplitPartial(response, this.files ?: emptyList(), failures = itemInfos ?: emptyList())
        }
    }

    override fun moveShareItemsToShareFolder(
        targetShareFolderId: Long, targetParentFolderId: Long, files: List<FileData>, overwrite: Boolean
    ): ItemSplitFailure {
        // Same layout as the copy to a share folder. Move results use ItemSplitFailure, while copy
        // results use ItemSplitPartial.
        return MoveShareItemsApi(2L, targetShareFolderId, -1L, targetParentFolderId, -1L, files, overwrite).run {
            run()
            return ItemSplitFailure(response, this.files ?: emptyList(), failures = itemInfos ?: emptyList())
        }
    }

    override fun copyShareItemsFromDisk(
        targetShareFolderId: Long, targetParentFolderId: Long, sourceFolderId: Long, files: List<FileData>, musicFiles: List<FileData>, overwrite: Boolean
    ): ItemSplitPartial {
        // Direction 1 is the only one that fills the source folder slot. Here it gets
        // sourceFolderId, while the disk slot stays -1.
        return CopyShareItemsApi(1L, targetShareFolderId, -1L, targetParentFolderId, sourceFolderId, files, overwrite).run {
            run()
            // Music files are reported back as failed items with code 63126.
            if (response.code == 0 && !CollectionUtil.isEmpty(musicFiles)) {
                for (musicFile in musicFiles) {
                    itemInfos!!.add(FileWithCount(musicFile, 63126))
                }
            }
            return ItemSplitPartial(response, this.files ?: emptyList(), failures = itemInfos ?: emptyList())
        }
    }

    override fun moveShareItemsFromDisk(
        targetShareFolderId: Long, targetParentFolderId: Long, sourceFolderId: Long, files: List<FileData>, overwrite: Boolean
    ): ItemSplitFailure {
        return MoveShareItemsApi(1L, targetShareFolderId, -1L, targetParentFolderId, sourceFolderId, files, overwrite).run {
            run()
            return ItemSplitFailure(response, this.files ?: emptyList(), failures = itemInfos ?: emptyList())
        }
    }

    override fun copyShareItemsToDisk(
        targetDiskId: Long, targetParentFolderId: Long, files: List<FileData>, overwrite: Boolean
    ): ItemSplitPartial {
        // For the to-disk direction, the disk id goes in the third slot and the share folder slot
        // is -1. For example, disk 5 under parent 42 sends (0, -1, 5, 42, -1, files, overwrite).
        return CopyShareItemsApi(0L, -1L, targetDiskId, targetParentFolderId, -1L, files, overwrite).run {
            run()
            // Error 63129 is reported as 51101 for this direction.
            if (response.code == 63129) {
                // The response code is changed in place before ItemSplitPartial is built, so the
                // result sees the remapped value. Only this copy direction applies the remap.
                response.code = 51101
            }
            return ItemSplitPartial(response, this.files ?: emptyList(), failures = itemInfos ?: emptyList())
        }
    }

    override fun moveShareItemsToDisk(
        targetDiskId: Long, targetParentFolderId: Long, files: List<FileData>, overwrite: Boolean
    ): ItemSplitFailure {
        return MoveShareItemsApi(0L, -1L, targetDiskId, targetParentFolderId, -1L, files, overwrite).run {
            run()
            return ItemSplitFailure(response, this.files ?: emptyList(), failures = itemInfos ?: emptyList())
        }
    }

    override fun checkCopyFromDisk(
        targetShareFolderId: Long, targetParentFolderId: Long, sourceFolderId: Long, files: List<FileData>
    ): EntryListFailure {
        // Copy checks return EntryListFailure and move checks return ShareEntriesResult; both pass
        // the request's items through unchanged, using the same direction layout as the copy and
        // move calls.
        return CheckCopyApi(1L, targetShareFolderId, -1L, targetParentFolderId, sourceFolderId, files).run {
            run()
            return EntryListFailure(response, items)
        }
    }

    override fun checkCopyToShareFolder(
        targetShareFolderId: Long, targetParentFolderId: Long, files: List<FileData>
    ): EntryListFailure {
        return CheckCopyApi(2L, targetShareFolderId, -1L, targetParentFolderId, -1L, files).run {
            run()
            return EntryListFailure(response, items)
        }
    }

    override fun checkCopyToDisk(
        targetDiskId: Long, targetParentFolderId: Long, files: List<FileData>
    ): EntryListFailure {
        return CheckCopyApi(0L, -1L, targetDiskId, targetParentFolderId, -1L, files).run {
            run()
            return EntryListFailure(response, items)
        }
    }

    override fun checkMoveToShareFolder(
        targetShareFolderId: Long, targetParentFolderId: Long, files: List<FileData>
    ): ShareEntriesResult {
        return CheckMoveApi(2L, targetShareFolderId, -1L, targetParentFolderId, -1L, files).run {
            run()
            return ShareEntriesResult(response, items)
        }
    }

    override fun checkMoveFromDisk(
        targetShareFolderId: Long, targetParentFolderId: Long, sourceFolderId: Long, files: List<FileData>
    ): ShareEntriesResult {
        return CheckMoveApi(1L, targetShareFolderId, -1L, targetParentFolderId, sourceFolderId, files).run {
            run()
            return ShareEntriesResult(response, items)
        }
    }

    override fun checkMoveToDisk(
        targetDiskId: Long, targetParentFolderId: Long, files: List<FileData>
    ): ShareEntriesResult {
        return CheckMoveApi(0L, -1L, targetDiskId, targetParentFolderId, -1L, files).run {
            run()
            return ShareEntriesResult(response, items)
        }
    }

    override fun deleteShareItems(files: List<FileData>, willDelete: Boolean): ItemSplitResult {
        return DeleteShareItemsApi(files, willDelete).run {
            run()
            // deleteResult is a pair whose first and second lists fill the two sides of
            // ItemSplitResult. When the pair is null, both sides become empty lists.
            return ItemSplitResult(
                response, deleteResult?.first ?: emptyList(), deleteResult?.second ?: emptyList()
            )
        }
    }

    override fun getStreamingUrl(
        shareFolderId: Long, fileId: Long, orderOrType: String?, diskId: Long, folderId: Long
    ): MessageResult {
        return GetStreamingUrlApi(shareFolderId, fileId, orderOrType, diskId, folderId).run {
            run()
            // Both the response and the request's own resultCode are returned, together with
            // deliveryUrl.
            return MessageResult(response, resultCode, deliveryUrl)
        }
    }

    override fun getImageProperty(shareFolderId: Long, fileId: Long): ErrorResult {
        return GetImagePropertyApi(shareFolderId, fileId).run {
            run()
            return ErrorResult(response, imageProperty)
        }
    }

    override fun checkCreateShareFolder(folderId: Long): OperationResult {
        return CheckCreateShareFolderApi(folderId).run {
            run()
            return OperationResult(response, null)
        }
    }

    override fun checkUpload(
        shareFolderId: Long, sourceFolderId: Long, itemName: String?, itemCount: Long, overwrite: Boolean
    ): DetailedResult {
        // itemName may be null and is forwarded as given, together with the counts and the
        // overwrite flag.
        return CheckUploadApi(shareFolderId, sourceFolderId, itemName, itemCount, overwrite).run {
            run()
            // The base request fields are values read back from the response. A bare
            // `itemCount` would be the argument that was sent.
            return DetailedResult(
                response, parentFolderId, fileName, uploadUri, this.offset, fileSize, this.fileId
            )
        }
    }

    override fun checkUploadFiles(requests: List<ShareFolderUploadItem>): ItemListResult {
        return CheckUploadFilesApi(requests).run {
            run()
            // The per-item outcome list fileList is returned as the request exposes it, next to
            // the response.
            return ItemListResult(response, fileList)
        }
    }

    override fun transferRange(
        method: String?, url: Long, downloadUrl: Long, localFilePath: String, checksum: Long, fileUri: String?, uploadId: Long, operation: Long, listener: ProgressListener?
    ): OperationResult {
        // The constructor takes the arguments in a different order than this method's parameters:
        // localFilePath and checksum come before downloadUrl, and fileUri comes after operation.
        // Keep this mapping when editing either signature.
        return ShareFolderItemTask(
            method, url, localFilePath, checksum, downloadUrl, uploadId, operation, fileUri, listener
        ).run {
            run()
            // This task exposes its outcome as result rather than response, and that value is what
            // OperationResult wraps.
            return OperationResult(result, null)
        }
    }

    override fun uploadItem(
        uploadUri: String, shareFolderId: Long, sourceFolderId: Long, fileName: String, filePath: String, overwrite: Boolean,
        requestId: Long, phantomUri: Long, createdTime: Long, modifiedTime: Long, listener: ProgressListener?, offset: Long, length: Long
    ): NamedTimedResult {
        // All thirteen arguments are forwarded in the same order as this method's parameters,
        // including offset and length for the range being uploaded.
        return ShareFolderItemRequest(
            uploadUri, shareFolderId, sourceFolderId, fileName, filePath, overwrite, requestId, phantomUri, createdTime, modifiedTime, listener, offset, length
        ).run {
            // In the result below, this.offset is required because the offset parameter would
            // otherwise win name lookup, returning the offset the caller asked for instead of the
            // request's value.
            run()
            // The server-side ids, name, offset and time are read back from the request.
            return NamedTimedResult(
                response, serverParentFolderId, serverFileName, serverFileId, this.offset, serverTime
            )
        }
    }

    override fun extractFile(
        shareFolderId: Long, sourceFolderId: Long, targetParentFolderId: Long
    ): OperationResult {
        return ExtractFileApi(shareFolderId, sourceFolderId, targetParentFolderId).run {
            run()
            // Extraction returns no payload, so callers only see the response from ExtractFileApi.
            return OperationResult(response, null)
        }
    }
}
