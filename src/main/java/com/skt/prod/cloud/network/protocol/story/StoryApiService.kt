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

import f0.f0_2

import app.story.model.CardListResponse
import app.story.model.DiskInfo

import i0.r.a
import i0.r.b
import i0.r.e_2
import i0.r.l
import i0.r.m
import i0.r.p
import i0.r.q

/**
 * Keep stops code shrinking from removing or renaming this interface, whose method and parameter
 * annotations must survive as written.
 */
@Keep
interface StoryApiService {

    /**
     * These paths use camelCase placeholders, while other methods use snake_case. Each placeholder
     * must match the name given to its parameter annotation exactly.
     */
    @e_2("story/{userId}/card/{cardType}")
    fun getFeeds(
        @p("userId") userId: Long,
        @p("cardType") cardType: String,
        @q(value = "marker_start", encoded = true) markerStart: Int,
        @q(value = "marker_count", encoded = true) markerCount: Int
    ): ApiResponse<CardListResponse?>

    /**
     * Returns one card as the base type. The concrete movie, collage, animation or album subclass
     * depends on the response's wrapper key.
     */
    @e_2("story/{user_id}/card/{card_type}/{card_id}")
    fun getFeed(
        @p("user_id") userId: Long,
        @p("card_type") cardType: String,
        @p("card_id") cardId: Long
    ): ApiResponse<BaseProperty?>

    @b("story/{user_id}/card/{card_type}/{card_id}")
    fun delete(
        @p("user_id") userId: Long,
        @p("card_type") cardType: String,
        @p("card_id") cardId: Long
    ): ApiResponse<f0_2?>

    @e_2("story/{user_id}/search/{card_type}")
    fun searchStory(
        @p("user_id") userId: Long,
        @p("card_type") cardType: String,
        @q(value = "from") from: String?,
        @q(value = "to") to: String?,
        @q(value = "sort_type") sortType: String?,
        @q(value = "marker_start") markerStart: Int,
        @q(value = "marker_count") markerCount: Int
    ): ApiResponse<CardListResponse?>

    /**
     * The path's card_type chooses the card kind, but the body is always an AnimationPayload.
     */
    @m("story/{user_id}/card/{card_type}")
    fun createAnimationStory(
        @p("user_id") userId: Long,
        @p("card_type") cardType: String,
        @a request: AnimationPayload?
    ): ApiResponse<BaseProperty>

    @e_2("story/{user_id}/resource/{card_type}/check_upload")
    fun checkUpload(
        @p("user_id") userId: Long,
        @p("card_type") cardType: String
    ): ApiResponse<UploadUriResponse?>

    @m("story/{user_id}/streaming/{card_type}/{card_id}")
    fun getStreamUrl(
        @p("user_id") userId: Long,
        @p("card_type") cardType: String,
        @p("card_id") cardId: Long,
        @a fileInfo: DownloadInfo?
    ): ApiResponse<DeliveryUrlResponse?>

    /**
     * Creating a collage yields a raw body, while updating one yields a parsed CollageResponse.
     */
    @m("story/{userId}/card/collage")
    fun createCollage(
        @p("userId") userId: Long,
        @a collageRequest: CollageRequest?
    ): ApiResponse<f0_2>

    @l("story/{userId}/card/collage/{cardId}")
    fun updateCollage(
        @p("userId") userId: Long,
        @p("cardId") cardId: Long,
        @a collageRequest: CollageRequest?
    ): ApiResponse<CollageResponse?>

    @m("story/{userId}/card/album")
    fun createAlbum(
        @p("userId") userId: Long,
        @a albumPayload: AlbumPayload?
    ): ApiResponse<BaseProperty?>

    @l("story/{userId}/card/album/{cardId}")
    fun updateAlbum(
        @p("userId") userId: Long,
        @p("cardId") cardId: Long,
        @a payload: AlbumPayload?
    ): ApiResponse<BaseProperty?>

    @m("story/{userId}/card/movie")
    fun createMovie(
        @p("userId") userId: Long,
        @a movieRequest: MovieRequest?
    ): ApiResponse<BaseProperty?>

    @l("story/{user_id}/card/album/{card_id}/share")
    fun shareAlbum(
        @p("user_id") userId: Long,
        @p("card_id") cardId: Long,
        @a fileInfo: FileInfo?
    ): ApiResponse<ShareAlbumResponse?>

    /**
     * Unlike every other path here, this one starts with a slash and a version segment. Changes to
     * the base path must account for that.
     */
    @l("/v1.0/story/{user_id}/card/{card_type}/{card_id}/copy2cloudberry")
    fun copyToCloud(
        @p("user_id") userId: Long,
        @p("card_type") cardType: String,
        @p("card_id") cardId: Long,
        @a body: CopyToCloudRequest?
    ): ApiResponse<CopyToCloudResponse?>

    @e_2("story/{userId}/disk")
    fun getDisk(
        @p("userId") userId: Long
    ): ApiResponse<DiskInfo?>
}
