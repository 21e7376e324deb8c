/*
 * Declares the story operations that run against a disk and the result holders they return. Each
 * operation takes the disk id first and answers with an OperationResult or one of the nested
 * holders. Every nested holder passes its ApiResult to OperationResult with a null message and
 * adds the payload fields for one kind of answer. Callers read the status from the base class and
 * the data from the subclass.
 */
package app.media.payloads

import app.api.request.OperationResult
import app.net.task.ApiResult
import app.story.model.DiskInfo
import com.skt.prod.cloud.model.story.AlbumProperty
import com.skt.prod.cloud.model.story.AnimationProperty
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.CollageProperty
import com.skt.prod.cloud.model.story.MovieProperty
import app.cloud.network.NetworkType
import app.story.model.CreationKind
import com.skt.prod.cloud.model.story.CreateDesc
import java.io.File

interface StoryResults {

    /*
     * The story API as StoryRepository carries it out.
     */
    fun fetchFeeds(diskId: Long, startTime: Int, limit: Int, feedType: Int): ItemListResult

    /**
     * The DeliveryResult it returns has a non-null deliveryUrl, so an implementation has to supply
     * some string even when the ApiResult reports failure.
     */
    fun fetchMovieStreamUrl(diskId: Long, movieData: MovieProperty, position: Long): DeliveryResult

    fun downloadFile(diskId: Long, objectUri: String, localFile: String, requiredNetworkType: NetworkType): OperationResult

    fun uploadFile(diskId: Long, uploadUri: String, localFile: File): OperationResult

    fun deleteCard(diskId: Long, card: BaseProperty): OperationResult

    /**
     * Takes two disk ids, diskId and requestDiskId, plus a target folder id. The new id comes back
     * in IdResult as a non-null Long, so a failure cannot show up as null and must be read from
     * the ApiResult.
     */
    fun copyToCloud(diskId: Long, card: BaseProperty, requestDiskId: Long, targetParentFolderId: Long): IdResult

    /**
     * addAlbumList, deleteAlbumList and memo may each be null, and createdTime is passed as a
     * String.
     */
    fun updateAlbum(diskId: Long, albumDiskId: Long, cardId: Long, createdTime: String, addAlbumList: List<CreateDesc>?, deleteAlbumList: List<CreateDesc>?, memo: String?): AlbumResult

    /**
     * Returns the same ItemListResult type as fetchFeeds, but takes its start and end times as
     * Strings rather than an Int.
     */
    fun searchStory(diskId: Long, feedType: Int, startTime: String, endTime: String, mode: Int, markerStart: Int, rowCount: Int): ItemListResult

    fun checkUpload(diskId: Long, feedType: CreationKind): UploadResult


    class AlbumDetailResult(
        result: ApiResult,
        val album: AlbumProperty?
    ) : OperationResult(result, null)

    class AlbumResult(
        result: ApiResult,
        val album: AlbumProperty?
    ) : OperationResult(result, null)

    class CollageResult(
        result: ApiResult,
        val collage: CollageProperty?
    ) : OperationResult(result, null)

    class IdResult(
        result: ApiResult,
        val id: Long
    ) : OperationResult(result, null)

    class AnimationResult(
        result: ApiResult,
        val animation: AnimationProperty?
    ) : OperationResult(result, null)

    class UploadResult(
        result: ApiResult,
        val uploadUri: String
    ) : OperationResult(result, null)

    class MovieInfoResult(
        result: ApiResult,
        val movie: MovieProperty?
    ) : OperationResult(result, null)

    class AlbumInfoResult(
        result: ApiResult,
        val album: AlbumProperty?
    ) : OperationResult(result, null)

    class NameResult(
        result: ApiResult,
        val name: String?,
        val durationModified: Boolean,
        val fileNameModified: Boolean,
        val allowDownload: Boolean,
        val showTimestamp: Boolean
    ) : OperationResult(result, null)

    class DeliveryResult(
        result: ApiResult,
        val deliveryUrl: String
    ) : OperationResult(result, null)

    class MovieResult(
        result: ApiResult,
        val movie: MovieProperty?
    ) : OperationResult(result, null)

    /**
     * items is nullable independently of the status, so even a successful result may carry no
     * list. The timestamp is a primitive Long and is always present.
     */
    class ItemListResult(
        result: ApiResult,
        val items: List<BaseProperty>?,
        val isPublic: Boolean,
        val timestamp: Long,
        val title: String?,
        val description: String?
    ) : OperationResult(result, null)

    class ResourceResult(
        result: ApiResult,
        val resource: DiskInfo?
    ) : OperationResult(result, null)
}
