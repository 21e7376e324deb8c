/*
 * Declares the story REST endpoints as a Retrofit interface. It covers paged card listing and
 * search, fetching and deleting one card, and creating or updating animation, collage, album and
 * movie cards. It also covers upload checks, streaming and share URLs, copying a card and disk
 * info. Every method returns ApiResponse instead of Call, so the Retrofit instance building this
 * interface needs a call adapter that produces that type.
 */
package com.skt.prod.cloud.network.protocol.story

import androidx.annotation.Keep

import com.skt.prod.cloud.model.story.BaseProperty

import app.media.payloads.AlbumPayload
import app.media.payloads.AnimationPayload
import app.media.payloads.CollageRequest
import app.media.payloads.CollageResponse
import app.media.payloads.CopyToCloudRequest
import app.media.payloads.CopyToCloudResponse
import app.media.payloads.DeliveryUrlResponse
import app.media.payloads.DownloadInfo
import app.media.payloads.FileInfo
import app.media.payloads.MovieRequest
import app.media.payloads.ShareAlbumResponse
import app.media.payloads.UploadUriResponse

import app.auth4.ApiResponse

import okhttp3.ResponseBody
import app.story.model.CardListResponse
import app.story.model.DiskInfo

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
/**
 * Retrofit reads these method and parameter annotations by reflection at runtime, so the interface
 * must survive code shrinking with its members intact.
 */
@Keep
interface StoryApiService {

    @GET("story/{userId}/card/{cardType}")
    fun getFeeds(
        @Path("userId") userId: Long,
        @Path("cardType") cardType: String,
        @Query(value = "marker_start", encoded = true) markerStart: Int,
        @Query(value = "marker_count", encoded = true) markerCount: Int
    ): ApiResponse<CardListResponse?>

    /**
     * Returns a single card parsed as BaseProperty; the concrete subclass depends on how the Gson
     * converter is set up to read BaseProperty.
     */
    @GET("story/{user_id}/card/{card_type}/{card_id}")
    fun getFeed(
        @Path("user_id") userId: Long,
        @Path("card_type") cardType: String,
        @Path("card_id") cardId: Long
    ): ApiResponse<BaseProperty?>

    /**
     * The response is a raw ResponseBody, so the caller should close it to release the connection.
     */
    @DELETE("story/{user_id}/card/{card_type}/{card_id}")
    fun delete(
        @Path("user_id") userId: Long,
        @Path("card_type") cardType: String,
        @Path("card_id") cardId: Long
    ): ApiResponse<ResponseBody?>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null from, to or sortType is
     * simply not sent. markerStart and markerCount are always sent.
     */
    @GET("story/{user_id}/search/{card_type}")
    fun searchStory(
        @Path("user_id") userId: Long,
        @Path("card_type") cardType: String,
        @Query(value = "from") from: String?,
        @Query(value = "to") to: String?,
        @Query(value = "sort_type") sortType: String?,
        @Query(value = "marker_start") markerStart: Int,
        @Query(value = "marker_count") markerCount: Int
    ): ApiResponse<CardListResponse?>

    /**
     * Unlike createAlbum and createMovie, the card type goes in the path here, and the result is
     * declared non-null.
     */
    @POST("story/{user_id}/card/{card_type}")
    fun createAnimationStory(
        @Path("user_id") userId: Long,
        @Path("card_type") cardType: String,
        @Body request: AnimationPayload?
    ): ApiResponse<BaseProperty>

    /**
     * Takes no body; only the user and card type select what is checked.
     */
    @GET("story/{user_id}/resource/{card_type}/check_upload")
    fun checkUpload(
        @Path("user_id") userId: Long,
        @Path("card_type") cardType: String
    ): ApiResponse<UploadUriResponse?>

    /**
     * Uses POST so the DownloadInfo body can describe which file the delivery URL is for.
     */
    @POST("story/{user_id}/streaming/{card_type}/{card_id}")
    fun getStreamUrl(
        @Path("user_id") userId: Long,
        @Path("card_type") cardType: String,
        @Path("card_id") cardId: Long,
        @Body fileInfo: DownloadInfo?
    ): ApiResponse<DeliveryUrlResponse?>

    /**
     * Returns a raw ResponseBody, unlike updateCollage, so the caller parses and closes it.
     */
    @POST("story/{userId}/card/collage")
    fun createCollage(
        @Path("userId") userId: Long,
        @Body collageRequest: CollageRequest?
    ): ApiResponse<ResponseBody>

    @PUT("story/{userId}/card/collage/{cardId}")
    fun updateCollage(
        @Path("userId") userId: Long,
        @Path("cardId") cardId: Long,
        @Body collageRequest: CollageRequest?
    ): ApiResponse<CollageResponse?>

    /**
     * Album creation and update both send an AlbumPayload, and both return the card as
     * BaseProperty.
     */
    @POST("story/{userId}/card/album")
    fun createAlbum(
        @Path("userId") userId: Long,
        @Body albumPayload: AlbumPayload?
    ): ApiResponse<BaseProperty?>

    @PUT("story/{userId}/card/album/{cardId}")
    fun updateAlbum(
        @Path("userId") userId: Long,
        @Path("cardId") cardId: Long,
        @Body payload: AlbumPayload?
    ): ApiResponse<BaseProperty?>

    @POST("story/{userId}/card/movie")
    fun createMovie(
        @Path("userId") userId: Long,
        @Body movieRequest: MovieRequest?
    ): ApiResponse<BaseProperty?>

    /**
     * The card type is fixed to album in the path, and the FileInfo body goes with the share
     * request.
     */
    @PUT("story/{user_id}/card/album/{card_id}/share")
    fun shareAlbum(
        @Path("user_id") userId: Long,
        @Path("card_id") cardId: Long,
        @Body fileInfo: FileInfo?
    ): ApiResponse<ShareAlbumResponse?>

    /**
     * This is the only path that starts with "/". Retrofit resolves it from the host root and
     * drops any path in the base URL, so its version prefix is written out here.
     */
    @PUT("/v1.0/story/{user_id}/card/{card_type}/{card_id}/copy2cloudberry")
    fun copyToCloud(
        @Path("user_id") userId: Long,
        @Path("card_type") cardType: String,
        @Path("card_id") cardId: Long,
        @Body body: CopyToCloudRequest?
    ): ApiResponse<CopyToCloudResponse?>

    /**
     * Only the user id is needed; the result is parsed as DiskInfo.
     */
    @GET("story/{userId}/disk")
    fun getDisk(
        @Path("userId") userId: Long
    ): ApiResponse<DiskInfo?>
}
