/*
 * Each method builds a request object from the caller's arguments, calls run(), and then copies
 * the request's result and selected fields into an ApiClient result holder. The fields are read as
 * soon as run() returns, so every method depends on run() having finished the request. No state is
 * kept between calls, because each method creates its own request object.
 */
package app.network.api

import app.account.api.GetAllConfigApi
import app.account.api.GetContactInfoApi
import app.account.api.GetDetailsOfDiskApi
import app.account.api.GetDiskApi
import app.account.api.ModifySimpleSettingApi
import app.account.api.RequestMdnCheckApi
import app.account.api.VerifyMdnApi
import app.alarm.api.AlarmListApi
import app.alarm.api.ReadAlarmApi
import app.api.request.OperationResult
import app.terms.api.StoryTermsStatusApi
import membership.api.CheckCertificationApi
import membership.api.CreateUserApi
import membership.api.DestroyUserApi
import membership.api.GetAuthKeyApi
import membership.api.GetCommonInfoApi
import membership.api.LoginApi
import membership.api.LogoutApi
import membership.api.RefreshAccessTokenApi
import membership.api.RestoreDormantUserApi
import membership.api.UpdateDeviceInfoApi

/**
 * Service for handling cloud-related API operations
 */
class ApiClientImpl : ApiClient {

    /**
     * The certification request's userId and joined become LoginResult.userId and isNew, and its
     * content is kept as the message.
     */
    fun login(authKey: String?, authToken: String?): ApiClient.LoginResult {
        val api = CheckCertificationApi(authKey, authToken)
        api.run()
        return ApiClient.LoginResult(api.result, api.content, api.userId, api.joined)
    }

    /**
     * Seven GetAuthKeyApi fields fill name, email, phone, nickname, avatar, country and profile by
     * position, from authKey into name through rawResponse into profile.
     */
    fun getProfile(): ApiClient.AccountInfoResult {
        val api = GetAuthKeyApi()
        api.run()
        return ApiClient.AccountInfoResult(
            api.result, api.content, api.authKey, api.clientSecret, api.scope,
            api.responseType, api.state, api.nonce, api.rawResponse
        )
    }

    fun requestSmsCode(aom: String?, gcm: String?): OperationResult {
        val api = UpdateDeviceInfoApi(aom, gcm)
        api.run()
        return OperationResult(api.result, api.content)
    }

    /**
     * The result is built purely by position, so reordering either the constructor parameters or
     * these arguments silently changes which disk field lands in which property.
     */
    fun getQuota(): ApiClient.UsageResult {
        val api = GetDetailsOfDiskApi()
        api.run()
        return ApiClient.UsageResult(
            api.result, api.diskId, api.rootFolderId, api.name,
            api.capacity, api.usage, api.details
        )
    }

    fun getStorageInfo(): ApiClient.StorageInfoResult {
        val api = GetDiskApi()
        api.run()
        return ApiClient.StorageInfoResult(
            api.result, api.diskId, api.rootFolderId,
            api.name, api.capacity, api.usage
        )
    }

    /**
     * call story terms status api
     */
    fun getCount(): ApiClient.CountResult {
        // The Int stored as count is whatever getReagreeStatus() returns after the terms status
        // request has run.
        val api = StoryTermsStatusApi()
        api.run()
        return ApiClient.CountResult(api.result, api.getReagreeStatus())
    }

    fun getServerUrl(): OperationResult {
        val api = LogoutApi()
        api.run()
        return OperationResult(api.result, api.content)
    }

    /**
     * call getContact info api
     */
    fun getConfig(): ApiClient.SettingsResult {
        // mdnVerified and mdn fill enabled and label, and the three disk size fields fill
        // createdAt, updatedAt and expiresAt in that order.
        val api = GetContactInfoApi()
        api.run()
        return ApiClient.SettingsResult(
            api.result, api.mdnVerified, api.mdn,
            api.basicDiskSize, api.promoVerifyDiskSize, api.promoSktDiskSize
        )
    }

    /**
     * content becomes the message, blockPeriod the account and dormRelease published. The six
     * values from resultUserId through accessTokenExpireYmdt then fill startTime through
     * description by position.
     */
    fun getStory(userId: Long, authKey: String?, authToken: String?): ApiClient.StoryDetailResult {
        val api = LoginApi(userId, authKey, authToken)
        api.run()
        return ApiClient.StoryDetailResult(
            api.result, api.content, api.blockPeriod, api.dormRelease, api.resultUserId,
            api.deviceId, api.diskId, api.rootFolderId, api.accessToken, api.accessTokenExpireYmdt
        )
    }

    /**
     * userId, deviceId, diskId and rootFolderId fill id, count, limit and offset. The access token
     * and its expiry string fill token and url.
     */
    fun fetchAlbum(authKey: String?, authToken: String?): ApiClient.StoryInfoResult {
        val api = CreateUserApi(authKey, authToken)
        api.run()
        return ApiClient.StoryInfoResult(
            api.result, api.content, api.userId,
            api.deviceId, api.diskId, api.rootFolderId,
            api.accessToken, api.accessTokenExpireYmdt
        )
    }

    fun updateStory(
        userId: Long, deviceId5: Long,
        authKey: String?, authToken: String?
    ): ApiClient.StoryUpdateResult {
        // deviceId5 is passed as the second constructor argument, between userId and the auth
        // key/token pair.
        val api = RefreshAccessTokenApi(userId, deviceId5, authKey, authToken)
        api.run()
        // accessToken, accessTokenExpireYmdt and rawResponse fill storyId, status and extra.
        return ApiClient.StoryUpdateResult(
            api.result, api.accessToken,
            api.accessTokenExpireYmdt, api.rawResponse
        )
    }

    fun requestDelivery(userId: Long, authKey: String?, authToken: String?): OperationResult {
        val api = RestoreDormantUserApi(userId, authKey, authToken)
        api.run()
        return OperationResult(api.result, api.content)
    }

    fun requestUpload(loginId: String?): OperationResult {
        val api = DestroyUserApi(loginId)
        api.run()
        return OperationResult(api.result, api.content)
    }

    /**
     * smsCheckReqId lands in used and requestAvailableAfter in limit. That used value is what
     * verifyPhone takes as its smsCheckReqId.
     */
    fun getPhoneQuota(phoneNumber: String): ApiClient.PhoneQuotaResult {
        val api = RequestMdnCheckApi(phoneNumber)
        api.run()
        return ApiClient.PhoneQuotaResult(
            api.result, api.smsCheckReqId,
            api.requestAvailableAfter
        )
    }

    /**
     * A null uploadRules list is replaced by an empty one, which keeps
     * SegmentRulesResult.segmentationRules non-null.
     */
    fun getSegmentRules(deviceId3: Long, lastNoticeCheckYmdt: String?): ApiClient.SegmentRulesResult {
        val api = GetCommonInfoApi(deviceId3, lastNoticeCheckYmdt)
        api.run()
        return ApiClient.SegmentRulesResult(
            api.result, api.content, api.commonInfo,
            api.serverBaseTime, api.uploadRules ?: listOf()
        )
    }

    /**
     * The three message state fields fill width, height and bitrate, and lastUpdateYmdt fills
     * codec.
     */
    fun getDeviceInfo(): ApiClient.DeviceInfoResult {
        val api = GetAllConfigApi()
        api.run()
        return ApiClient.DeviceInfoResult(
            api.result, api.advertisingMsgState,
            api.storyCardMsgState, api.autoStoryCardState, api.lastUpdateYmdt
        )
    }

    fun updateSettings(settings: List<ApiClient.Setting>): OperationResult {
        val api = ModifySimpleSettingApi(settings)
        api.run()
        return OperationResult(api.result, api.content)
    }

    fun verifyPhone(
        phoneNumber: String, smsCheckReqId: Long,
        smsCheckCode: String
    ): ApiClient.PurchaseVerifyResult {
        // A null productList becomes an empty list, and maxFailCount, currentFailCount and
        // verifyingAvailableAfter fill width, height and total.
        val api = VerifyMdnApi(phoneNumber, smsCheckReqId, smsCheckCode)
        api.run()
        return ApiClient.PurchaseVerifyResult(
            api.result, api.productList ?: listOf(),
            api.maxFailCount, api.currentFailCount, api.verifyingAvailableAfter
        )
    }

    /**
     * readYn is passed through as given, including null, and getAlarms() supplies the products
     * list.
     */
    fun getProducts(type: Int, readYn: Boolean?): ApiClient.ProductListResult {
        val api = AlarmListApi(type, readYn)
        api.run()
        return ApiClient.ProductListResult(api.result, api.getAlarms())
    }

    /**
     * type and alarmId go straight to ReadAlarmApi, and only the status and content come back.
     */
    fun requestPayment(type: Int, alarmId: Long): OperationResult {
        val api = ReadAlarmApi(type, alarmId)
        api.run()
        return OperationResult(api.result, api.content)
    }
}
