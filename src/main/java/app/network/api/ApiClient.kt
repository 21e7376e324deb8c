/*
 * Groups the result holders that ApiClientImpl builds, together with the small value types they
 * carry. Each holder extends OperationResult with an ApiResult. LoginResult, SegmentRulesResult,
 * StoryDetailResult, StoryInfoResult and AccountInfoResult also forward a message, while the rest
 * pass null. Fields are filled by constructor position only, so the parameter order here decides
 * which request field ends up in which property.
 */
package app.network.api

import app.api.request.OperationResult
import app.content.model.MediaItem
import app.net.task.ApiResult
import app.story.download.ByteRange
import org.json.JSONObject

/**
 * Result types returned by [ApiClientImpl]
 */
interface ApiClient {
    class LoginResult(
        result: ApiResult,
        message: String?,
        val userId: Long,
        val isNew: Boolean
    ) : OperationResult(result, message)

    /**
     * segmentationRules is a non-null list. ApiClientImpl substitutes an empty list when its
     * request yields no rules, so callers can iterate it without a null check.
     */
    class SegmentRulesResult(
        result: ApiResult,
        message: String?,
        val segment: Segment?,
        val timestamp: Long,
        val segmentationRules: List<ByteRange>
    ) : OperationResult(result, message)

    class UsageResult(
        result: ApiResult,
        diskId: Long,
        rootFolderId: Long,
        name: String?,
        val used: Long,
        val limit: Long,
        val unit: String?
    ) : OperationResult(result, null)

    /**
     * producst is never null when ApiClientImpl.verifyPhone builds this result, because a missing
     * product list is replaced by an empty one.
     */
    class PurchaseVerifyResult(
        result: ApiResult,
        val producst: List<Product>,
        val width: Int,
        val height: Int,
        val total: Long
    ) : OperationResult(result, null)

    class StorageInfoResult(
        result: ApiResult,
        diskId: Long,
        rootFolderId: Long,
        name: String?,
        val used: Long,
        val total: Long
    ) : OperationResult(result, null)

    class ProductListResult(
        result: ApiResult,
        val products: List<MediaItem>?
    ) : OperationResult(result, null)

    class DeviceInfoResult(
        result: ApiResult,
        val width: Int,
        val height: Int,
        val bitrate: Int,
        val codec: String?
    ) : OperationResult(result, null)

    class StoryDetailResult(
        result: ApiResult,
        message: String?,
        val account: BlockPeriod?,
        val published: Boolean,
        val startTime: Long,
        val endTime: Long,
        val duration: Long,
        val size: Long,
        val title: String?,
        val description: String?
    ) : OperationResult(result, message)

    /**
     * ApiClientImpl.fetchAlbum fills token and url from its request's access token and that
     * token's expiry string.
     */
    class StoryInfoResult(
        result: ApiResult,
        message: String?,
        val id: Long,
        val count: Long,
        val limit: Long,
        val offset: Long,
        val token: String?,
        val url: String?
    ) : OperationResult(result, message)

    /**
     * One entry of the list that updateSettings passes to ModifySimpleSettingApi, pairing a type
     * string with an on/off flag.
     */
    class Setting(val type: String, val enabled: Boolean)

    class AccountInfoResult(
        result: ApiResult,
        message: String?,
        val name: String?,
        val email: String?,
        val phone: String?,
        val nickname: String?,
        val avatar: String?,
        val country: String?,
        val profile: JSONObject?
    ) : OperationResult(result, message)

    class SettingsResult(
        result: ApiResult,
        val enabled: Boolean,
        val label: String?,
        val createdAt: Long,
        val updatedAt: Long,
        val expiresAt: Long
    ) : OperationResult(result, null)

    class PhoneQuotaResult(
        result: ApiResult,
        val used: Long,
        val limit: Long
    ) : OperationResult(result, null)

    class CountResult(
        result: ApiResult,
        val count: Int
    ) : OperationResult(result, null)

    class StoryUpdateResult(
        result: ApiResult,
        val storyId: String?,
        val status: String?,
        val extra: JSONObject?
    ) : OperationResult(result, null)

    /**
     * A mutable holder in which every field except tag starts with a non-null default. options and
     * metadata are created fresh for each Segment, so two segments share an Option or Metadata
     * only if one is assigned to both.
     */
    class Segment {
        var tag: String? = null
        var options = Option()
        var metadata = Metadata()
        var title = ""
        var required = false
        var repeatable = false
        var hidden = false
        var priority = 0
    }

    class Option {
        var enabled = false
        var value: String? = null
    }

    class Metadata {
        var name: String? = null
        var level = 0
        var type: String? = null
    }

    /**
     * The element type of PurchaseVerifyResult.producst. price and quantity are Longs, and every
     * field is non-null.
     */
    class Product(val code: String, val name: String, val price: Long, val quantity: Long)
}
