package app.media.payloads

import com.skt.prod.cloud.network.protocol.story.StoryApiService

/**
 * The story server's results, fetched through its REST service; api() hands out the service for
 * the calls made directly.
 */
abstract class StoryApiImpl : StoryResults {
    abstract val apiService: StoryApiService

    fun api(): StoryApiService = apiService
}
