/*
 * Maps each club server operation to one method. Each method builds a request object from its
 * arguments, calls run(), then wraps the request's response, or the task's result for file
 * transfers, into an OperationResult or a ClubService result type. No state is kept between calls,
 * because every request object is local to its method. Lists the request may leave null are
 * replaced with empty lists, except contacts and the content pairs.
 */
package app.club.api

import app.api.request.OperationResult
import app.api.request.RangeTransferTask
import app.cloud.files.api.TrashResults.ErrorResult
import app.cloud.files.api.TrashResults.MessageResult
import app.content.model.MediaScope
import app.upload.listener.ProgressListener
import com.skt.prod.cloud.model.ContactItem

class ClubServiceImpl : ClubService {
    fun deleteClubContents(clubId: Long, clubContentIdList: List<Long>): OperationResult {
        val api = DeleteClubContentRequest(clubId, clubContentIdList)
        api.run()
        return OperationResult(api.response, null)
    }

    fun changeNickName(clubId: Long, nickName: String): OperationResult {
        val api = UpdateClubUserAttrRequest(clubId, nickName)
        api.run()
        return OperationResult(api.response, null)
    }

    /**
     * Runs ResendClubTicketRequest with both ids and returns only its status.
     */
    fun updateClubRole(clubId: Long, clubUserId: Long): OperationResult {
        val api = ResendClubTicketRequest(clubId, clubUserId)
        api.run()
        return OperationResult(api.response, null)
    }

    fun getClubUsers(clubId: Long): ClubService.UsersResult {
        val api = ClubUserListApi(clubId)
        api.run()
        // currentUser fills the owner slot. A null users list becomes empty, so callers can
        // iterate without a null check.
        return ClubService.UsersResult(api.response, api.currentUser, api.users ?: emptyList())
    }

    fun getTicketByKey(clubTicketKey: String): ClubService.TicketResult {
        val api = ClubTicketInfoApi(clubTicketKey)
        api.run()
        return ClubService.TicketResult(api.response, api.ticketInfo)
    }

    fun downloadFile(
        downloadUri: String,
        filePath: String,
        clubId: Long,
        clubUserId: Long,
        clubContentId: Long,
        fileSize: Long,
        fileName: String?,
        listener: ProgressListener?
    ): OperationResult {
        // The download runs as a RangeTransferTask, so its outcome comes from task.result rather
        // than a response field. listener may be null.
        val task: RangeTransferTask = ClubFileDownloadRequest(downloadUri, filePath, clubId, clubUserId, clubContentId, fileSize, fileName, listener)
        task.run()
        return OperationResult(task.result, null)
    }

    fun uploadClubFileDirect(clubId: Long, uploadUri: String, filePath: String): OperationResult {
        // Identical to uploadClubFileQueued except that the last ClubFileUploadRequest argument is
        // 1 instead of 0.
        val task: RangeTransferTask = ClubFileUploadRequest(uploadUri, filePath, clubId, 1)
        task.run()
        return OperationResult(task.result, null)
    }

    fun searchClub(title: String, clubId: Long): ClubService.ClubInfoResult {
        val api = CreateClubRequest(title, clubId)
        api.run()
        return ClubService.ClubInfoResult(api.response, api.joinedClub)
    }

    fun getTicketList(): ClubService.TicketsResult {
        val api = RecvClubTicketListApi()
        api.run()
        return ClubService.TicketsResult(api.response, api.tickets ?: emptyList())
    }

    /**
     * Runs ExitClubRequest for clubId. No menu data is read, only the status.
     */
    fun getClubMenu(clubId: Long): OperationResult {
        val api = ExitClubRequest(clubId)
        api.run()
        return OperationResult(api.response, null)
    }

    fun getClubTicket(clubId: Long, clubContentId: Long): ErrorResult {
        val api = ImagePropertyApi(clubId, clubContentId)
        api.run()
        // Returns a TrashResults.ErrorResult carrying the request's imageProperty, not a
        // ClubService result type.
        return ErrorResult(api.response, api.imageProperty)
    }

    fun getClubMemberDetail(clubId: Long, clubUserId: Long): OperationResult {
        val api = DeleteClubTicketRequest(clubId, clubUserId)
        api.run()
        return OperationResult(api.response, null)
    }

    fun getClubContents(clubId: Long, mode: MediaScope, marker: Long, count: Long): ClubService.MediaResult {
        val api = ClubContentListApi(clubId, mode, marker, count)
        api.run()
        // The MediaResult clubId slot receives api.nextMarker, not the clubId argument, so
        // MediaResult.clubId holds whatever marker the request reports. A null contentList becomes
        // empty.
        return ClubService.MediaResult(api.response, api.nextMarker, api.contentList ?: emptyList())
    }

    fun inviteUsers(clubId: Long, userList: List<ContactItem>): OperationResult {
        val api = CreateClubTicketRequest(clubId, userList)
        api.run()
        return OperationResult(api.response, null)
    }

    fun getContacts(): ClubService.ContactsResult {
        val request = InvitationMemberListApi()
        request.run()
        // members is passed through unchanged, so ContactsResult.contacts may be null.
        return ClubService.ContactsResult(request.response, request.members)
    }

    fun getJoinedClub(): ClubService.JoinedClubResult {
        val api = JoinedClubListApi()
        api.run()
        return ClubService.JoinedClubResult(api.response, api.joinedClub)
    }

    fun getSentTickets(clubId: Long): ClubService.SendTicketsResult {
        val api = SendClubTicketListApi(clubId)
        api.run()
        return ClubService.SendTicketsResult(api.response, api.tickets ?: emptyList())
    }

    fun getFileStatus(clubId: Long, fileList: List<Long>): ClubService.ContentPairsResult {
        val api = UploadClubContentRequest(clubId, fileList)
        api.run()
        // fileResults falls back to empty. hasSuccess fills firstPage and hasFailure fills
        // lastPage, so a batch with one success and one failure makes both getFirstPage() and
        // getLastPage() return true.
        return ClubService.ContentPairsResult(api.response, api.fileResults ?: emptyList(), api.hasSuccess, api.hasFailure)
    }

    fun getClubInfo(ticketId: Long): OperationResult {
        // Runs DeleteClubRequest with ticketId and returns only its status.
        val api = DeleteClubRequest(ticketId)
        api.run()
        return OperationResult(api.response, null)
    }

    fun uploadClubFileQueued(clubId: Long, uploadUri: String, filePath: String): OperationResult {
        // Identical to uploadClubFileDirect but passes 0 as the last argument.
        val task: RangeTransferTask = ClubFileUploadRequest(uploadUri, filePath, clubId, 0)
        task.run()
        return OperationResult(task.result, null)
    }

    fun getClubProfile(clubId: Long): OperationResult {
        // Runs DeleteClubUserAttrRequest for clubId. No profile data is returned.
        val api = DeleteClubUserAttrRequest(clubId)
        api.run()
        return OperationResult(api.response, null)
    }

    fun getClubSettings(clubId: Long): OperationResult {
        val api = AcceptClubTicketRequest(clubId)
        api.run()
        return OperationResult(api.response, null)
    }

    fun getClubContentList(ticketId: Long, contentIdList: List<Long>, parentFolderId: Long): ClubService.ContentPairsFullResult {
        val api = DownloadToCloudRequest(ticketId, contentIdList, parentFolderId)
        api.run()
        // api.results is passed without an empty-list fallback. The flags map by position:
        // hasSuccess to firstPage, hasFailure to lastPage, allSucceeded to hasMore, and
        // hasNotEnoughSpace to hasUnread.
        return ClubService.ContentPairsFullResult(api.response, api.results, api.hasSuccess, api.hasFailure, api.allSucceeded, api.hasNotEnoughSpace)
    }

    fun createClub(clubId: Long, title: String): OperationResult {
        // Runs UpdateClubAttrRequest, which takes clubId first, with the new title.
        val api = UpdateClubAttrRequest(clubId, title)
        api.run()
        return OperationResult(api.response, null)
    }

    fun leaveClub(clubId: Long, clubUserId: Long): OperationResult {
        val api = KickUserApi(clubId, clubUserId)
        api.run()
        // result code 63401 is reported as success
        if (api.response.code == 63401) api.response.code = 0
        // The code is rewritten in api.response itself before wrapping, so the returned result
        // sees 0. Every other code passes through unchanged.
        return OperationResult(api.response, null)
    }

    fun sendClubTicket(clubContentId: Long, clubUserId: Long, mimetype: String?, mediaType: Long, duration: Long): MessageResult {
        val api = StreamingUrlApi(clubContentId, clubUserId, mimetype, mediaType, duration)
        api.run()
        // Returns a TrashResults.MessageResult holding the request's resultCode and deliveryUrl
        // alongside the response.
        return MessageResult(api.response, api.resultCode, api.deliveryUrl)
    }

    fun getClubMemberInfo(clubId: Long, clubUserId: Long): OperationResult {
        val api = ChangeClubLeaderRequest(clubId, clubUserId)
        api.run()
        return OperationResult(api.response, null)
    }

    fun getMediaUrl(clubId: Long, uploadType: Int): ClubService.MediaUrlResult {
        val api = CheckUploadRequest(clubId, uploadType)
        api.run()
        // mediaUrl carries the request's uploadUri, which may be null.
        return ClubService.MediaUrlResult(api.response, api.uploadUri)
    }

    fun getClubContent(clubId: Long): OperationResult {
        val api = RejectClubTicketRequest(clubId)
        api.run()
        return OperationResult(api.response, null)
    }

    fun joinPrivateClub(ticketId: Long, clubContentId: Long, password: String): OperationResult {
        // The password is forwarded to CheckPasswordRequest with both ids, and only the response
        // status comes back.
        val api = CheckPasswordRequest(ticketId, clubContentId, password)
        api.run()
        return OperationResult(api.response, null)
    }
}
