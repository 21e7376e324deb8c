package app.media.payloads

import com.skt.prod.cloud.network.protocol.story.StoryApiService

/**
 * The story server's results, fetched through its REST service; api() hands out the service for
 * the calls made directly.
 */
class StoryApiImpl(private val service: StoryApiService) : StoryResults {
    fun api(): StoryApiService = service
}
