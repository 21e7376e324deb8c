package app.cloud.story

import app.api.request.OperationResult
import app.cloud.network.NetworkType
import app.media.payloads.StoryResults
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.MovieProperty
import java.io.File

/**
 * Story work against the server: listing the feed, creating, saving and deleting stories, and
 * following movies while the server renders them. CloudStoryManager carries these members.
 */
interface StoryManager {

    fun fetchStories(gdc: Int, type: Int, requestCount: Int): StoryResults.ItemListResult

    fun createStoryContent(feedData: BaseProperty, folderId: Long, folderName: String): StoryResults.IdResult

    fun deleteStory(feedData: BaseProperty): Int

    fun createMovie(mediaList: List<MediaData>): Int

    fun createAnimation(encodedFile: File, filterType: Long, photoId: Long): Int

    fun downloadFile(objectUri: String, localFile: String, requiredNetworkType: NetworkType): OperationResult

    fun syncMovie(movie: MovieProperty)
}
