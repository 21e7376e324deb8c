/*
 * Runs story operations against the story REST API. Each method first maps its integer or enum
 * arguments to the server's path strings. Unknown values are rejected locally with an ApiResult,
 * and no request is sent for them. Valid calls go through the lazily built StoryApiService, or
 * through a download or upload service built for that one call, and the result is packed into a
 * StoryResults or OperationResult value. That value holds ResponseUtils.getLabel of the response
 * plus any body fields. The only state the class keeps is the lazy apiService.
 */
package app.media.payloads

import android.net.ConnectivityManager
import android.os.Build
import app.api.request.OperationResult
import app.auth3.RestApiHandler
import app.auth4.ApiServiceFactory
import app.auth4.ResponseCallAdapterFactory
import app.cloud.network.NetworkType
import e.a.a.a.config.AppConfig
import e.a.a.b.a.device.SystemServices
import app.di.activities.AppComponent
import app.net.task.ApiResult
import app.network.NetworkStatus
import app.network.NetworkStatusManager
import app.story.model.CreateAlbumRequest
import app.story.model.CreationKind
import app.upload.progress2.ProgressListener
import app.upload.progress2.ProgressRequestBody
import app.util.ResponseUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.AlbumProperty
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.CreateDesc
import com.skt.prod.cloud.model.story.CreationType
import com.skt.prod.cloud.model.story.MovieProperty
import com.skt.prod.cloud.network.protocol.story.PropertyDeserializer
import com.skt.prod.cloud.network.protocol.story.StoryApiService
import com.skt.prod.cloud.network.protocol.story.StoryFileDownload
import com.skt.prod.cloud.network.protocol.story.StoryFileUpload
import java.io.File
import java.io.FileOutputStream
import javax.net.SocketFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class StoryRepository : StoryApiImpl() {

    /**
     * Built once, on first access, and then shared by every method that calls apiService. The
     * custom Gson sends any BaseProperty in a response through PropertyDeserializer. The handler
     * takes its state machine from preferencesComponent, and the cast throws if that component is
     * not an AppComponent.
     */
    override val apiService: StoryApiService by lazy {
        val gson = GsonBuilder()
            .registerTypeAdapter(BaseProperty::class.java, PropertyDeserializer())
            .create()
        ApiServiceFactory.createService(
            StoryApiService::class.java,
            AppConfig.getStoryApiUrl(),
            RestApiHandler((CloudApplication.getInstance().preferencesComponent as AppComponent).stateMachine()),
            connectTimeout = 30,
            readTimeout = 30,
            writeTimeout = 30,
            gson = gson
        )
    }

    override fun fetchFeeds(diskId: Long, startTime: Int, limit: Int, feedType: Int): StoryResults.ItemListResult {
        // feedType codes 100 to 104 map to path names; for example, 102 gives "collage". Any other
        // code, such as 105, returns ApiResult(2, "") with an empty result and makes no network
        // call.
        val type = when (feedType) {
            100 -> "cards"
            101 -> "movie"
            102 -> "collage"
            103 -> "animation"
            104 -> "album"
            else -> return StoryResults.ItemListResult(ApiResult(2, ""), null, false, 0, null, null)
        }

        val response = apiService.getFeeds(diskId, type, startTime, limit)
        val result = ResponseUtils.getLabel(response)
        // When a body is present, the third field is true only when its markerStart is 0. Without
        // a body the result holds only the label, a null list, false, 0 and null sort times.
        return response.response?.body()?.run {
            StoryResults.ItemListResult(
                result,
                this.cardList,
                this.markerStart == 0L,
                this.totalRowCount,
                this.minSortTime,
                this.maxSortTime
            )
        } ?: StoryResults.ItemListResult(result, null, false, 0, null, null)
    }

    override fun fetchMovieStreamUrl(diskId: Long, movieData: MovieProperty, position: Long): StoryResults.DeliveryResult {
        val objectUri = movieData.objectUri
        // A null or empty objectUri ends the call at once with code 2 and an empty URL.
        if (objectUri == null || objectUri.isEmpty()) {
            return StoryResults.DeliveryResult(ApiResult(2, "Uri is empty"), "")
        }

        // The current network type picks height, androidLevel and hlsBandwidth; for example, Wi-Fi
        // gives 720, 2500 and 128. Any other type returns code 99 without sending a request.
        val (height, androidLevel, hlsBandwidth) = when (NetworkStatusManager.getInstance().networkType) {
            NetworkStatus.NetworkType.CELLULAR_3G -> Triple(320, 512, 64)
            NetworkStatus.NetworkType.CELLULAR_LTE_OR_HIGHER -> Triple(480, 1500, 96)
            NetworkStatus.NetworkType.WIFI -> Triple(720, 2500, 128)
            else -> return StoryResults.DeliveryResult(ApiResult(99, ""), "")
        }

        // Position and duration are sent only when position is above zero; for 0 or a negative
        // value, both are sent as null.
        val downloadInfo = if (position > 0) DownloadInfo(movieData.diskId, objectUri, height, androidLevel, hlsBandwidth, position, movieData.duration)
            else DownloadInfo(movieData.diskId, objectUri, height, androidLevel, hlsBandwidth, null, null)

        val response = apiService.getStreamUrl(diskId, "MOVIE", movieData.cardId, downloadInfo)

        // An empty string stands for "no URL" both when the call failed and when the body has no
        // deliveryUrl, so an empty URL always means no stream was returned.
        return if (response.isSuccessful && response.response?.body()?.deliveryUrl != null)
            StoryResults.DeliveryResult(ResponseUtils.getLabel(response), response.response?.body()?.deliveryUrl!!)
        else StoryResults.DeliveryResult(ResponseUtils.getLabel(response), "")
    }

    override fun downloadFile(diskId: Long, objectUri: String, localFile: String, requiredNetworkType: NetworkType): OperationResult {
        // Normalises the path so it starts with /v2.0. For example, "a/b" becomes "/a/b" and then
        // "/v2.0/a/b", while "/v2.0/a/b" is kept as it is.
        val fixedObjectUri = if (objectUri.startsWith('/')) objectUri else "/$objectUri"
        val downloadUri = if (objectUri.startsWith("/v2.0/")) fixedObjectUri else "/v2.0$fixedObjectUri"
        val restApiHandler = RestApiHandler((CloudApplication.getInstance().preferencesComponent as AppComponent).stateMachine())

        // Binding to Wi-Fi relies on Network.socketFactory, which this branch uses only from
        // Lollipop on. On older devices, or when Wi-Fi is not required, the plain service is used
        // instead.
        val callResult = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requiredNetworkType == NetworkType.WIFI) {
            // bind the download to the first connected Wi-Fi network
            var wifiSocketFactory: SocketFactory? = null
            val allNetworks = SystemServices.INSTANCE.connectivityManager.allNetworks
            if (allNetworks != null) {
                for (network in allNetworks) {
                    val networkInfo = SystemServices.INSTANCE.connectivityManager.getNetworkInfo(network)
                    if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected) {
                        wifiSocketFactory = network.socketFactory
                        break
                    }
                }
            }
            // If no connected Wi-Fi network was found, the download stops with code 103 "no wifi"
            // before any request is made.
            val socketFactory = wifiSocketFactory ?: return OperationResult(ApiResult(103, "no wifi"), null)

            // A new Retrofit client is built for each download, so the chosen Wi-Fi socket factory
            // applies only to this call. ResponseCallAdapterFactory is added so that download
            // returns the same wrapped result the other branch gives.
            val retrofit = Retrofit.Builder()
                .baseUrl(AppConfig.getStoryApiUrl())
                .client(
                    ApiServiceFactory.buildHttpClient(restApiHandler, null, -1, -1, -1).let {
                        it.socketFactory(socketFactory)
                        it
                    }.build()
                )
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .addCallAdapterFactory(ResponseCallAdapterFactory.create())
                .build()

            retrofit.create(StoryFileDownload::class.java).download(downloadUri)
        } else {
            ApiServiceFactory.createService(
                StoryFileDownload::class.java,
                AppConfig.getStoryApiUrl(),
                restApiHandler
            ).download(downloadUri)
        }

        // The body is written to disk only when the call succeeds and the body is not null. In
        // every case the label is returned and the second field is null.
        if (callResult.isSuccessful) {
            callResult.response?.body()?.let { body ->
                body.byteStream()?.use { input ->
                    FileOutputStream(File(localFile)).use { output ->
                        var read: Int
                        val bytes = ByteArray(DEFAULT_BUFFER_SIZE)
                        // Copies in DEFAULT_BUFFER_SIZE chunks until read returns -1.
                        // FileOutputStream replaces any existing localFile, and use closes both
                        // streams even if a read or write throws.
                        while (input.read(bytes).also { read = it } >= 0)
                            output.write(bytes, 0, read)
                    }
                }
            }
        }

        return OperationResult(ResponseUtils.getLabel(callResult), null)
    }


    override fun uploadFile(diskId: Long, uploadUri: String, localFile: File): OperationResult {
        // Uses the same /v2.0 path normalisation as downloadFile; for example, "up/1" becomes
        // "/v2.0/up/1".
        val fixedUploadUri = if (uploadUri.startsWith('/')) uploadUri else "/$uploadUri"
        val fixedUri = if (uploadUri.startsWith("/v2.0/")) fixedUploadUri else "/v2.0$fixedUploadUri"
        val uploadClient = ApiServiceFactory.createService(
            StoryFileUpload::class.java,
            AppConfig.getStoryApiUrl(),
            RestApiHandler((CloudApplication.getInstance().preferencesComponent as AppComponent).stateMachine())
        )

        // ProgressRequestBody streams the file at localFile.path, paired with a new listener that
        // drops progress. Only the label of the response is returned.
        val apiResult = ResponseUtils.getLabel(uploadClient.upload(fixedUri, ProgressRequestBody(localFile.path, UploadProgressListener())))
        return OperationResult(apiResult, null)
    }

    override fun deleteCard(diskId: Long, card: BaseProperty): OperationResult {

        // The when covers every CreationKind, so adding a kind will not compile until this mapping
        // handles it. Note that ANIMATED_CLIP is sent as "ANIMATION".
        val type = when (card.creationKind()) {
            CreationKind.MOVIE -> "MOVIE"
            CreationKind.COLLAGE -> "COLLAGE"
            CreationKind.ANIMATED_CLIP -> "ANIMATION"
            CreationKind.ALBUM -> "ALBUM"
        }

        val result = ResponseUtils.getLabel(apiService.delete(diskId, type, card.cardId))
        return OperationResult(result, null)
    }

    override fun copyToCloud(diskId: Long, card: BaseProperty, requestDiskId: Long, targetParentFolderId: Long): StoryResults.IdResult {
        // Only AUTO cards can be copied; any other creation type fails locally with code 2 and id
        // -1.
        if (card.creationType != CreationType.AUTO) {
            return StoryResults.IdResult(ApiResult(2, "Card is not server creation type"), -1)
        }

        val type = when (card.creationKind()) {
            CreationKind.MOVIE -> "MOVIE"
            CreationKind.COLLAGE -> "COLLAGE"
            CreationKind.ANIMATED_CLIP -> "ANIMATION"
            CreationKind.ALBUM -> "ALBUM"
        }

        // diskId goes into the request path, while requestDiskId and targetParentFolderId travel
        // in the CopyToCloudRequest body.
        val result = apiService.copyToCloud(diskId, type, card.cardId, CopyToCloudRequest(requestDiskId, targetParentFolderId))
        val response = ResponseUtils.getLabel(result)
        // The file id is -1 only when the response has no body.
        val fileId = result.response?.body()?.fileId ?: -1L

        return StoryResults.IdResult(response, fileId)
    }

    override fun updateAlbum(diskId: Long, albumDiskId: Long, cardId: Long, createdTime: String, addAlbumList: List<CreateDesc>?, deleteAlbumList: List<CreateDesc>?, memo: String?): StoryResults.AlbumResult {
        // The update is always sent as CreationType.MANUAL. The add and delete lists and the memo
        // pass through exactly as given, nulls included.
        val result = apiService.updateAlbum(diskId, cardId, AlbumPayload(CreateAlbumRequest(
            CreationType.MANUAL,
            albumDiskId,
            createdTime,
            addAlbumList = addAlbumList,
            deleteAlbumList = deleteAlbumList,
            memo = memo
        )))

        val response = ResponseUtils.getLabel(result)
        // The album is returned only when the body is an AlbumProperty; any other body, or no
        // body, gives null beside the label.
        val album = if (result.response?.body() != null && result.response?.body() is AlbumProperty) result.response?.body() as AlbumProperty else null

        return StoryResults.AlbumResult(response, album)
    }

    /**
     * A new instance is passed with each upload in uploadFile.
     */
    internal class UploadProgressListener : ProgressListener {
        fun onProgress(bytesWritten: Long, contentLength: Long, timeLapse: Long) {
            // upload progress is ignored
        }
    }

    override fun searchStory(diskId: Long, feedType: Int, startTime: String, endTime: String, mode: Int, markerStart: Int, rowCount: Int): StoryResults.ItemListResult {
        val type = when (feedType) {
            100 -> "cards"
            101 -> "movie"
            102 -> "collage"
            103 -> "animation"
            104 -> "album"
            else -> return StoryResults.ItemListResult(ApiResult(2, ""), null, false, 0, null, null)
        }

        // Mode 200 sends "S" and mode 201 sends "C". Any other mode, like an unknown feedType,
        // returns code 2 before a request is made.
        val sortMode = when (mode) {
            200 -> "S"
            201 -> "C"
            else -> return StoryResults.ItemListResult(ApiResult(2, ""), null, false, 0, null, null)
        }

        val apiResult = apiService.searchStory(diskId, type, startTime, endTime, sortMode, markerStart, rowCount)
        val result = ResponseUtils.getLabel(apiResult)
        // Builds the result the same way fetchFeeds does, including the third field being true
        // only for a markerStart of 0.
        return apiResult.response?.body()?.run {
            StoryResults.ItemListResult(
                result,
                this.cardList,
                this.markerStart == 0L,
                this.totalRowCount,
                this.minSortTime,
                this.maxSortTime
            )
        } ?: StoryResults.ItemListResult(result, null, false, 0, null, null)
    }

    override fun checkUpload(diskId: Long, feedType: CreationKind): StoryResults.UploadResult {
        val type = when (feedType) {
            CreationKind.MOVIE -> "MOVIE"
            CreationKind.COLLAGE -> "COLLAGE"
            CreationKind.ANIMATED_CLIP -> "ANIMATION"
            CreationKind.ALBUM -> "ALBUM"
        }
        val apiResult = apiService.checkUpload(diskId, type)
        val result = ResponseUtils.getLabel(apiResult)
        // The upload URI is kept only for a successful call whose uploadUri is not empty.
        // Otherwise "" is returned alongside a copy of the label.
        return if (apiResult.isSuccessful && apiResult.response?.body()?.uploadUri?.isNotEmpty() == true) {
            StoryResults.UploadResult(result.copy(), apiResult.response?.body()?.uploadUri ?: "")
        } else {
            StoryResults.UploadResult(result.copy(), "")
        }
    }
}
