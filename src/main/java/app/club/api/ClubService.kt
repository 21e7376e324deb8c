/*
 * Defines the typed results that club operations return. Each nested class passes an ApiResult and
 * null to OperationResult and adds the payload one operation produces, such as users, tickets,
 * media, contacts or paged id pairs. The interface declares no members besides these classes.
 */
package app.club.api

import app.api.request.OperationResult
import app.content.model.ClubTicket
import app.net.task.ApiResult
import com.skt.prod.cloud.model.ClubJoinedClubData
import com.skt.prod.cloud.model.ClubMediaData
import com.skt.prod.cloud.model.ClubSendTicketData
import com.skt.prod.cloud.model.ClubUserData
import com.skt.prod.cloud.model.ContactItem
import androidx.core.util.Pair

interface ClubService {
    /**
     * Carries id/number pairs plus four flags. All are read-only and are set only through the
     * constructor.
     */
    class ContentPairsFullResult(
        result: ApiResult,
        val results: List<Pair<Long, Int>>,
        val firstPage: Boolean,
        val lastPage: Boolean,
        val hasMore: Boolean,
        val hasUnread: Boolean
    ) : OperationResult(result, null)

    class JoinedClubResult(result: ApiResult, val joinedClub: ClubJoinedClubData?) : OperationResult(result, null)

    /**
     * Holds the same pairs as ContentPairsFullResult but only two flags, which are kept private
     * and exposed through explicit getters.
     */
    class ContentPairsResult(result: ApiResult, val results: List<Pair<Long, Int>>, private val firstPage: Boolean, private val lastPage: Boolean) : OperationResult(result, null) {
        fun getFirstPage(): Boolean {
            return firstPage
        }

        fun getLastPage(): Boolean {
            return lastPage
        }
    }

    class SendTicketsResult(result: ApiResult, private val tickets: List<ClubSendTicketData>) : OperationResult(result, null) {
        fun getTickets(): List<ClubSendTicketData> {
            return tickets
        }
    }

    /**
     * owner may be null while users may not, so a missing owner is the only absent value a caller
     * must handle.
     */
    class UsersResult(result: ApiResult, val owner: ClubUserData?, val users: List<ClubUserData>) : OperationResult(result, null)

    class ClubInfoResult(result: ApiResult, val joinedClub: ClubJoinedClubData?) : OperationResult(result, null)

    class TicketsResult(result: ApiResult, val tickets: List<ClubTicket>) : OperationResult(result, null)

    class MediaUrlResult(result: ApiResult, val mediaUrl: String?) : OperationResult(result, null)

    /**
     * contacts is nullable, unlike the other list payloads in this interface.
     */
    class ContactsResult(result: ApiResult, val contacts: List<ContactItem>?) : OperationResult(result, null)

    class MediaResult(result: ApiResult, val clubId: Long, val contents: List<ClubMediaData>) : OperationResult(result, null)

    class TicketResult(result: ApiResult, val ticket: ClubTicket?) : OperationResult(result, null)
}
