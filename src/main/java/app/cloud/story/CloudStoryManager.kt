/*
 * Runs story operations against the story server for a signed-in user and tracks server-side movie
 * creation by polling. Delete, create-movie, create-animation, fetch and download first require a
 * user number and a story disk id, returning 113 or 51102 when either is missing. They then call
 * the story api and, on code 0, broadcast a story intent or request a server scan. Movies still in
 * CREATING status are kept in pollingMovies, keyed by card id, and handed to a background
 * HandlerThread through numbered messages. schedulePolling posts message 3 for the earliest
 * nextPollTime, and pollMovieItems re-fetches each movie, backs its interval off and drops it once
 * it finishes, fails, returns 404 or has waited three minutes.
 */
package app.cloud.story

import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import android.util.LongSparseArray
import androidx.core.util.forEach
import app.animation.NetworkThumbnailProvider
import app.api.request.OperationResult
import app.auth.AuthManager
import e.a.a.b.a.support.BroadcastManager
import app.cloud.image.ImageCacheKeys
import app.image.loader.cache.ImageLoader
import app.cloud.image.ImageType
import app.cloud.network.NetworkType
import app.cloud.serverscan.ServerScanScheduler
import app.cloud.serverscan.ServerScanTrigger
import app.common.CollectionUtil
import app.media.payloads.AnimationPayload
import app.media.payloads.MovieRequest
import app.media.payloads.StoryRepository
import app.media.payloads.StoryResults
import app.net.task.ApiResult
import app.story.download.TransferFactory
import app.story.download.FileUploader.UploaderHolder
import app.story.model.AnimatedClipRequest
import app.story.model.CreationKind
import app.story.model.DiskInfo
import app.story.model.MovieCreateRequest
import app.util.TimeUtils
import app.util2.Logger
import app.widget.FolderEvents
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.cloud.model.story.AnimationProperty
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.CreateDesc
import com.skt.prod.cloud.model.story.CreationType
import com.skt.prod.cloud.model.story.MovieProperty
import com.skt.prod.cloud.network.protocol.story.StoryApiService
import dagger.Lazy as EventEmitter
import java.io.File

/**
 * 스토리 관련 작업을 처리하기 위한 매니저 정의
 */
class CloudStoryManager(
    val authManager: EventEmitter<AuthManager>,
    val storyApi: StoryResults,
    val preferenceManager: FolderEvents,
    private val galleryServerSyncManager: ServerScanTrigger
) : StoryListener, StoryManager {

    /**
     * Movies being polled, keyed by card id. Each entry keeps its own start time and backoff, so
     * replacePollingMovies and syncPollingMovies reuse an existing entry rather than recreating
     * it. schedulePolling and pollMovieItems read this map and remove entries from it.
     */
    internal val pollingMovies = LongSparseArray<PollingEntry>()

    /** The story api, the preferences and the story disk id under the names callers use. */
    val repository: StoryResults get() = storyApi
    val rootSource: FolderEvents get() = preferenceManager
    /**
     * Goes through getStoryDiskId, so it may request the disk from the server when no positive id
     * is stored yet.
     */
    fun getRootId(preferences: FolderEvents): Long = getStoryDiskId(preferences)

    /**
     * Makes the CREATING movies in models the whole polled set. Card ids not among them are
     * dropped, card ids already polled keep their entry (and so their start time and current
     * interval), and new card ids get a fresh entry; the next poll is then rescheduled.
     */
    fun replacePollingMovies(models: List<MovieProperty>) {
        // 새로 폴링 할 동영상 목록을 적용
        val newList = LongSparseArray<PollingEntry>()

        models.filter {
            it.status == MovieProperty.Status.CREATING
        }.forEach {
            // Reusing the entry matters: a new one would restart the three-minute limit checked in
            // pollMovieItems and reset the doubled interval back to 3 s or 6 s.
            if (pollingMovies[it.cardId] != null) {
                // 기존에 폴링 중인 목록이 새로운 폴링 동영상 목록에 포함되어있는 경우 바로 적용
                newList.put(it.cardId, pollingMovies[it.cardId])
            } else {
                // 동영상 프레임 개수가 5개이상 작업의 경우 6초, 아닌 경우 3초로 폴링 간격을 설정
                val ms = if (it.movieList.size >= 5) 6 * 1000L else 3 * 1000L
                // Example: a movie with 5 items in movieList starts with initialDelay and
                // pollInterval 6000, so its first nextPollTime is startTime plus 6000 ms; with 4
                // items both values are 3000.
                newList.put(it.cardId, PollingEntry(it, initialDelay = ms, pollInterval = ms))
            }
        }

        // The map is cleared and refilled instead of replaced, because pollingMovies is a val that
        // pollMovieItems reads.
        pollingMovies.clear()

        newList.forEach<PollingEntry> { cardId, polling ->
            pollingMovies.put(cardId, polling)
        }

        // Runs even when the set is empty; schedulePolling then only cancels any pending message
        // 3.
        schedulePolling(pollingMovies)
    }

    /**
     * Merges models into the polled set instead of replacing it: entries whose card ids are absent
     * from models are left untouched.
     */
    fun syncPollingMovies(models: List<MovieProperty>) {
        // 기존에 생성중이던 목록이 새로 업데이트 된 피드 목록상에서 진행중이던 작업이 완료 되었는지 여부 확인하여 폴링 중단 처리
        models.forEach { movie ->
            when (movie.status) {
                // A CREATING movie already being polled keeps its entry; only unknown card ids get
                // a new one, using the same 3 s or 6 s rule as replacePollingMovies.
                MovieProperty.Status.CREATING -> {
                    if (pollingMovies[movie.cardId] == null) {
                        val ms = if(movie.movieList.size >= 5) 6* 1000L else 3 * 1000L
                        pollingMovies.put(
                            movie.cardId,
                            PollingEntry(movie, initialDelay = ms, pollInterval = ms)
                        )
                    }
                }

                // Any of these statuses stops polling for that card id; statuses not listed fall
                // to the empty branch and change nothing.
                MovieProperty.Status.POLLING_FAIL,
                MovieProperty.Status.COMPLETE,
                MovieProperty.Status.FAIL,
                MovieProperty.Status.NONE -> {
                    // 폴링 정보가 있을 경우에만 처리
                    if (pollingMovies[movie.cardId] != null)
                        pollingMovies.remove(movie.cardId)
                }

                else -> {}
            }
        }

        // Reschedules from the updated set; if the set is now empty, the pending poll is only
        // cancelled.
        schedulePolling(pollingMovies)
    }

    /**
     * Returns the IdResult of whichever path runs; each path requests a server scan only when its
     * result code is 0.
     */
    override fun createStoryContent(feedData: BaseProperty, folderId: Long, folderName: String): StoryResults.IdResult {
        // 스토리 콘텐츠를 클라우드에 업로드하거나 복사
        return if (CollectionUtil.isLocalCreation(feedData)) {
            createStoryContentAndUpload(feedData, folderId, folderName)
        } else {
            copyStoryToCloud(feedData, folderId)
        }
    }

    /**
     * Copies an existing server-side story into folderId on the user's disk. The preferences must
     * be a CloudPreferenceManager and the scan trigger a ServerScanScheduler, because both are
     * cast here.
     */
    private fun copyStoryToCloud(property: BaseProperty, folderId: Long): StoryResults.IdResult {

        val userNo = authManager.get().userNo
        val diskId = (preferenceManager as CloudPreferenceManager).diskId

        return storyApi.copyToCloud(
            userNo, property, diskId, folderId
        ).apply {
            if (result.code == 0)
                (galleryServerSyncManager as ServerScanScheduler).requestScan("story/copy2cloudberry")
        }
    }

    /**
     * Writes the story to a temporary local file built with the current time, uploads it into
     * folderId and folderName as a one-item batch, and returns the batch code with the uploaded
     * file id. A failure before the upload returns code 2 with id -1.
     */
    private fun createStoryContentAndUpload(
        property: BaseProperty,
        folderId: Long,
        folderName: String
    ): StoryResults.IdResult {
        // 스토리 생성을 위한 이미지 또는 동영상 업로드 모듈 호출

        val currentTime = System.currentTimeMillis()
        val idResult: StoryResults.IdResult

        if (!CollectionUtil.isLocalCreation(property)) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error(TAG, "createStoryContentAndUpload(), Is not local creation type")
            idResult = StoryResults.IdResult(ApiResult(2, ""), -1L)
        } else {
            // 전송을 위한 파일 생성
            val dataFile = CollectionUtil.createLocalFile(property, currentTime)
            if (dataFile != null && dataFile.exists()) {
                // The finally deletes the temporary file whether the upload returns or throws; an
                // exception still propagates to the caller.
                idResult = try {
                    val itemPair = UploaderHolder.INSTANCE
                        .uploadBatch(
                            listOf(TransferFactory.createDownload(dataFile, folderId, folderName)),
                            currentTime, currentTime
                        )
                    // A missing uploaded item gives file id -1, even when the code in the pair is
                    // 0.
                    StoryResults.IdResult(ApiResult(itemPair.first, ""), itemPair.second?.fileId ?: -1L)
                } finally {
                    dataFile.delete()
                }
            } else {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.error(TAG, "createStoryContentAndUpload(), Failed to create")
                idResult = StoryResults.IdResult(ApiResult(2, ""), -1L)
            }
        }

        return idResult.apply {
            if (result.code == 0)
                (galleryServerSyncManager as ServerScanScheduler).requestScan("UPLOAD")
        }
    }

    /**
     * Returns the server's result code unchanged, including the extra codes treated as deleted
     * below; the broadcast and the polling cleanup happen only for those codes.
     */
    override fun deleteStory(feedData: BaseProperty): Int {
        // 스토리 삭제

        if (!authManager.get().hasUserNo()) return 113
        val diskId = getStoryDiskId(preferenceManager)
        if (diskId < 0) return 51102
        val userNo = authManager.get().userNo
        return storyApi.deleteCard(userNo, feedData).result.code.also { code ->
            // 아래 코드들도 삭제 성공으로 처리한다.
            val deleted = code == 0
                    || code == 68105
                    || code == 68205
                    || code == 68305
                    || code == 68405
            if (deleted) {
                // This when is an expression, so it covers every CreationKind. Each kind maps to
                // the category number sent with the intent; for example, a movie maps to 101.
                val category = when (feedData.creationKind()) {
                    CreationKind.MOVIE -> 101
                    CreationKind.COLLAGE -> 102
                    CreationKind.ANIMATED_CLIP -> 103
                    CreationKind.ALBUM -> 104
                }
                broadcastStoryEvent(
                    "com.skt.prod.cloud.STORY_DELETED",
                    category, feedData
                )
            }

            // 삭제 성공으로 처리된 동영상은 로컬 폴링 목록에서도 제거한다.
            if (deleted && feedData is MovieProperty) {
                // Hands the deleted movie to the polling thread as message 4 instead of touching
                // pollingMovies directly from the calling thread.
                pollingMovieHandler.obtainMessage(4).apply {
                    obj = feedData
                }.let {
                    pollingMovieHandler.sendMessage(it)
                }
            }

        }
    }

    /**
     * Asks the server to build a movie from the given media, in list order, using each item's
     * server file id, and returns the response code. On code 0 it broadcasts STORY_CREATED with
     * category 101 and starts polling the returned movie.
     */
    override fun createMovie(mediaList: List<MediaData>): Int {
        // 동영상을 스토리 서버에서 생성하는 요청 송신

        if (!authManager.get().hasUserNo()) return 113
        val diskId = getStoryDiskId(preferenceManager)
        if (diskId < 0) return 51102

        val userNo = authManager.get().userNo
        val service: StoryApiService = (storyApi as StoryRepository).apiService
        val response = service.createMovie(
            userNo,
            MovieRequest(
                MovieCreateRequest(
                    CreationType.MANUAL, diskId,
                    TimeUtils.formatDateLocalized(System.currentTimeMillis()),
                    (0 until mediaList.size).map { index ->
                        CreateDesc(mediaList[index].serverFileId)
                    }.toList()
                )
            )
        )

        // The body is kept only if it is a MovieProperty; any other body, or none, leaves movie
        // null while the code can still be 0.
        return StoryResults.MovieResult(
            response.toApiResult(),
            response.response?.body() as? MovieProperty
        ).apply {
            if (result.code == 0) {
                if (movie == null && Logger.isLoggable(Log.ERROR)) {
                    Logger.error(
                        TAG,
                        "createMovie(), Response is ok, but " +
                                "movie property is null"
                    )
                }

                // The broadcast is sent even when movie is null; the intent then carries the
                // category but no feed data extra.
                broadcastStoryEvent(
                    "com.skt.prod.cloud.STORY_CREATED",
                    101, movie
                )

                // Only a non-null movie reaches the polling thread, sent as message 1 because
                // fromInitialPosition defaults to false.
                movie?.let {
                    sendPollingMessage(listOf(it))
                }
            }
        }.result.code
    }

    /**
     * Makes three server calls and returns the first nonzero code at once. It asks for an upload
     * URI, uploads the encoded file there, then creates an ANIMATION story that refers to that
     * URI, the file length, the filter type and the single photo id.
     */
    override fun createAnimation(encodedFile: File, filterType: Long, photoId: Long): Int {
        if (!authManager.get().hasUserNo()) return 113
        val diskId = getStoryDiskId(preferenceManager)
        if (diskId < 0) return 51102

        val userNo = authManager.get().userNo
        val uploadRes = storyApi.checkUpload(userNo, CreationKind.ANIMATED_CLIP)
        if (uploadRes.result.code != 0) {
            return uploadRes.result.code
        }

        val r = storyApi.uploadFile(userNo, uploadRes.uploadUri, encodedFile)
        if (r.result.code != 0) {
            return r.result.code
        }

        val response = (storyApi as StoryRepository).apiService.createAnimationStory(
            userNo,
            "ANIMATION",
            AnimationPayload(
                AnimatedClipRequest(
                    CreationType.MANUAL,
                    diskId,
                    filterType,
                    encodedFile.length(),
                    uploadRes.uploadUri,
                    listOf(CreateDesc(photoId)),
                    TimeUtils.formatDateLocalized(System.currentTimeMillis())
                )
            )
        )

        return StoryResults.AnimationResult(
            response.toApiResult(),
            response.response?.body() as? AnimationProperty
        ).apply {
            if (result.code == 0) {
                if (animation == null && Logger.isLoggable(Log.ERROR)) {
                    Logger.error(
                        TAG,
                        "createAnimation(), Response is ok, but " +
                                "animation property is null"
                    )
                }

                // The cache entry is keyed by the returned objectUri at ORIGINAL type, so a later
                // load of that URI can be served from the encoded file already on the device.
                animation?.let {
                    it.objectUri?.let { objectUri ->
                        // 업로드한 파일을 원본 이미지 캐시에 추가한다.
                        val key = ImageCacheKeys.buildTypedKey(
                            NetworkThumbnailProvider(objectUri, true),
                            ImageType.ORIGINAL, null, false
                        )
                        ImageLoader.addToCache(key, encodedFile)
                    }
                }

                // As in createMovie, the broadcast (category 103) is sent even if the animation
                // body is null.
                broadcastStoryEvent(
                    "com.skt.prod.cloud.STORY_CREATED",
                    103, animation
                )
            }
        }.result.code
    }

    /**
     * Fetches one feed page for gdc, type and requestCount. On code 0 with items, CREATING movies
     * older than three minutes by server time are first marked POLLING_FAIL, then all of the
     * page's movies go to the polling thread.
     */
    override fun fetchStories(gdc: Int, type: Int, requestCount: Int): StoryResults.ItemListResult {
        // 필터에 맞는 피드목록을 요청

        if (!authManager.get().hasUserNo()) {
            return StoryResults.ItemListResult(
                ApiResult(113, ""), null, false, 0L, null, null
            )
        }

        val diskId = getStoryDiskId(preferenceManager)
        if (diskId < 0) {
            return StoryResults.ItemListResult(
                ApiResult(51102, ""), null, false, 0L, null, null
            )
        }

        return storyApi.fetchFeeds(
            authManager.get().userNo, gdc,
            type, requestCount
        ).apply {
            if (result.code == 0 && items != null) {
                val movies = items
                    .filterIsInstance<MovieProperty>()
                    .toList()

                // 폴링 실패 건에 대한 처리
                val curServerTimeMs = (preferenceManager as CloudPreferenceManager).serverTimeMillis
                // Example: a movie created at 10:00:00 with a server time of 10:03:01 is more than
                // 180000 ms old, so it is returned as POLLING_FAIL instead of CREATING; at
                // 10:02:59 it stays CREATING.
                movies.forEach { movie ->
                    val movieCreatedTimeMs = TimeUtils.parseTimeMillis(movie.createdTime)
                    if (movie.status == MovieProperty.Status.CREATING
                        && curServerTimeMs > (movieCreatedTimeMs + 3 * 60 * 1000L)
                    ) {
                        movie.status = MovieProperty.Status.POLLING_FAIL
                    }
                }

                // gdc 0 sends message 2 and any other value sends message 1. The whole movie list
                // is sent, finished movies included, and an empty list sends nothing.
                sendPollingMessage(movies, gdc == 0)
            }
        }
    }

    /**
     * Downloads only after both checks pass; the disk id lookup can store the id as a side effect,
     * but the id itself is not passed to the download.
     */
    override fun downloadFile(
        objectUri: String, localFile: String,
        requiredNetworkType: NetworkType
    ): OperationResult {
        // 동영상 다운로드를 위한 파일 다운로드 요청 수행

        if (!authManager.get().hasUserNo()) {
            return OperationResult(
                ApiResult(113, ""), ""
            )
        }

        val diskId = getStoryDiskId(preferenceManager)
        if (diskId < 0) {
            return OperationResult(
                ApiResult(51102, ""), ""
            )
        }

        val userNo = authManager.get().userNo
        return storyApi.downloadFile(userNo, objectUri, localFile, requiredNetworkType)
    }

    /**
     * Created lazily and started only by the first use of pollingMovieHandler.
     */
    private val pollingMovieThread: HandlerThread by lazy {
        HandlerThread("$TAG-polling-story-thread")
    }

    /**
     * Hands a single movie to the polling thread as message 1.
     */
    override fun syncMovie(movie: MovieProperty) {
        sendPollingMessage(listOf(movie))
    }


    /**
     * The first access starts the thread, then builds the handler on that thread's looper. Every
     * send in this class goes through here, so the thread starts when it is first needed.
     */
    private val pollingMovieHandler: Handler by lazy {
        pollingMovieThread.start()
        StoryMessageHandler(this, pollingMovieThread.looper)
    }

    /**
     * Sends a local broadcast through BroadcastManager with the category number and, when creation
     * is not null, the story itself as an extra.
     */
    fun broadcastStoryEvent(action: String, category: Int, creation: BaseProperty?) {
        // 스토리 이벤트 브로드 캐스팅

        BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(
            Intent(action).apply {
                putExtra("key_story_category", category)

                if (creation != null) {
                    putExtra("key_story_feed_data", creation)
                }
            }
        )
    }

    /**
     * A stored positive id is returned without a network call. Otherwise the disk is requested
     * with the preferences' user id, and a positive id from that response is stored for next time.
     * The method returns 0 when the response carries no disk.
     */
    fun getStoryDiskId(preferences: FolderEvents): Long {
        if ((preferences as CloudPreferenceManager).storyDiskId > 0) {
            return preferences.storyDiskId
        }

        val disk = (storyApi as StoryRepository).apiService.getDisk((preferences as CloudPreferenceManager).userId)
        val diskId = StoryResults.ResourceResult(
            disk.toApiResult(),
            disk.response?.body() as DiskInfo?
        ).resource?.diskId ?: 0L
        if (diskId > 0) (preferences as CloudPreferenceManager).put(
            CloudPreferenceManager.PreferenceKey.STORY_DISK_ID.toString(),
            diskId
        )

        return diskId
    }

    /**
     * Posts movies as the message obj, with what set to 2 when fromInitialPosition is true and 1
     * otherwise. An empty list posts nothing; because the handler is lazy, a send may start the
     * polling thread.
     */
    private fun sendPollingMessage(movies: List<MovieProperty>, fromInitialPosition: Boolean = false) {
        // 폴링 중인 동영상 목록을 관리하는 쓰레드에 동영상 정보 전달

        if (movies.isEmpty()) return
        pollingMovieHandler.obtainMessage(
            if (fromInitialPosition) 2
            else 1
        ).apply { this.obj = movies }.let { pollingMovieHandler.sendMessage(it) }
    }

    /**
     * Removes any pending message 3 before posting one, so this method leaves a single scheduled
     * poll.
     */
    private fun schedulePolling(polls: LongSparseArray<PollingEntry>) {
        // 가장 빠른 다음 폴링 시각에 맞춰 폴링 메시지를 예약
        pollingMovieHandler.removeMessages(3)

        if (polls.size() == 0) {
            return
        }

        val now = SystemClock.elapsedRealtime()
        // Example: with now at 10000 and entries due at 13000 and 16000, the earliest is 13000 and
        // message 3 is posted with a delay of 3000. An entry already due gives a delay of 0 or
        // less and is posted at once.
        val earliestTime = (0 until polls.size()).map { polls.valueAt(it) }.minByOrNull { it.nextPollTime }?.nextPollTime ?: Long.MAX_VALUE
        // Entries created in this file always have a positive earliestTime, since it is
        // elapsedRealtime plus a positive delay.
        if (earliestTime > 0) {
            val delay = earliestTime - now
            if (delay <= 0) {
                pollingMovieHandler.sendEmptyMessage(3)
            } else {
                pollingMovieHandler.sendEmptyMessageDelayed(
                    3,
                    delay
                )
            }
        }
    }

    // 폴링 객체 정보 구성
    class PollingEntry(val movieData: MovieProperty, var initialDelay: Long, var pollInterval : Long) {
        /**
         * startTime is fixed when the entry is created. Both the 3-minute limit in pollMovieItems
         * and the first nextPollTime are measured from it, in elapsedRealtime milliseconds.
         */
        val startTime = SystemClock.elapsedRealtime()
        /**
         * Computed once from the constructor's initialDelay; changing initialDelay later does not
         * move it, so pollMovieItems sets nextPollTime itself after changing the interval.
         */
        var nextPollTime = startTime + initialDelay
    }

    /**
     * Stories of one category (feedType) between two times (yyyyMMddHHmmss), sorted by mode, from
     * row markerStart: the filtered feed.
     */
    fun searchStories(feedType: Int, startTime: String, endTime: String, mode: Int, markerStart: Int, rowCount: Int): StoryResults.ItemListResult {
        // Only the user number is checked here; no disk id lookup is made.
        if (!authManager.get().hasUserNo()) {
            return StoryResults.ItemListResult(ApiResult(113, ""), null, false, 0L, null, null)
        }
        return storyApi.searchStory(authManager.get().userNo, feedType, startTime, endTime, mode, markerStart, rowCount)
    }

    /** The polling handler for callers outside this class (message 5 clears the polled movies). */
    val pollingMovieHandler2: Handler get() = pollingMovieHandler

    companion object {

        private const val TAG = "CloudStoryManager"

        /**
         * Runs one polling pass over every entry, whether or not that entry's nextPollTime has
         * come. Entries past the three-minute limit are marked POLLING_FAIL and broadcast; the
         * others are re-fetched from the server. Finished card ids are removed after the loop, and
         * message 3 is scheduled again only while entries remain.
         */
        internal fun pollMovieItems(manager: CloudStoryManager) {
            // 폴링 작업이 시작되었으니 예약된 작업은 삭제
            manager.pollingMovieHandler.removeMessages(3)

            if (!manager.authManager.get().hasUserNo()) {
                if (Logger.isLoggable(Log.ERROR)) Logger.error(TAG, "pollMovieItems(), Invalid auth info")
                // Without a user number every entry is dropped and nothing is rescheduled, so
                // polling stops until new movies are added.
                manager.pollingMovies.clear()
            } else {
                // Ids are collected and removed after the loop because removing from pollingMovies
                // while indexing it with valueAt would shift the later positions.
                val finished = mutableListOf<Long>() // 폴링이 완료된 작업
                (0 until manager.pollingMovies.size()).forEach { index ->
                    val polling = manager.pollingMovies.valueAt(index)
                    // The limit is 180000 ms from startTime. Example: a 3000 ms entry is polled at
                    // about 3, 9, 21, 45, 93 and 189 s if every fetch says CREATING and only its
                    // own schedule triggers runs. At 189 s it is past the limit and fails without
                    // a fetch.
                    if (polling.startTime + 3 * 60 * 1000L < SystemClock.elapsedRealtime()) {
                        if (Logger.isLoggable(Log.ERROR)) Logger.error(TAG, "pollMovieItems(), over try count [${polling.movieData.cardId}]")
                        finished.add(polling.movieData.cardId)
                        polling.movieData.status = MovieProperty.Status.POLLING_FAIL
                        manager.broadcastStoryEvent(
                            "com.skt.prod.cloud.MOVIE_POLLING_FAIL",
                            101, polling.movieData
                        )
                    } else {
                        val userNo = manager.authManager.get().userNo
                        // The movie feed is fetched by card id. Only a successful response with a
                        // MovieProperty body yields a movie; a body of another type or no body
                        // becomes code 1 with a message.
                        val feed = (manager.storyApi as StoryRepository).apiService
                            .getFeed(userNo, "movie", polling.movieData.cardId)
                        val feedResult = feed.toApiResult()
                        val movieRes = if (!feed.isSuccessful) {
                            StoryResults.MovieResult(feedResult, null)
                        } else {
                            val body = feed.response?.body() as BaseProperty?
                            if (body != null) {
                                if (body is MovieProperty) {
                                    StoryResults.MovieResult(feedResult, body)
                                } else {
                                    StoryResults.MovieResult(
                                        ApiResult(1, "Response is ok, but failed to parse movie"), null
                                    )
                                }
                            } else {
                                StoryResults.MovieResult(ApiResult(1, "Response body is null"), null)
                            }
                        }

                        val movie = movieRes.movie
                        if (movieRes.result.code == 0 && movie != null) {
                            when (movie.status) {
                                MovieProperty.Status.CREATING -> {
                                    // Doubles the interval and counts the next poll from now.
                                    // Example: 3000 becomes 6000, so the next poll is 6000 ms
                                    // after this fetch; nextPollTime is set directly because
                                    // changing initialDelay alone would not move it.
                                    polling.pollInterval = polling.pollInterval * 2
                                    polling.initialDelay = polling.pollInterval
                                    polling.nextPollTime =
                                        SystemClock.elapsedRealtime() + polling.initialDelay
                                }
                                // A server-side failure or completion ends polling, and the
                                // broadcast carries the freshly fetched movie, not the stored
                                // movieData.
                                MovieProperty.Status.FAIL -> {
                                    finished.add(polling.movieData.cardId)
                                    manager.broadcastStoryEvent(
                                        "com.skt.prod.cloud.MOVIE_CREATE_FAIL",
                                        101, movie
                                    )
                                }
                                MovieProperty.Status.COMPLETE -> {
                                    finished.add(polling.movieData.cardId)
                                    manager.broadcastStoryEvent(
                                        "com.skt.prod.cloud.MOVIE_CREATED",
                                        101, movie
                                    )
                                }
                                else -> {}
                            }
                        } else {
                           // Any failure code other than 404 leaves the entry unchanged, so it is
                           // tried again on later runs until the three-minute limit.
                           if(Logger.isLoggable(Log.ERROR))
                               Logger.error(TAG, "pollMovieItems(), Failed to get movie [${movieRes.result.code}][${movieRes.result.message}]")

                            // 이미 지웠거나 만들어지지 않은 작업이라 복구 불가능한 경우
                            if (movieRes.result.code == 404) {
                                // A 404 ends polling for this card id without any broadcast.
                                finished.add(polling.movieData.cardId)
                            }
                        }
                    }
                }

                finished.forEach {
                    manager.pollingMovies.remove(it)
                }

                // No reschedule happens when the set is empty; a later replacePollingMovies or
                // syncPollingMovies call schedules again.
                if (manager.pollingMovies.size() > 0) {
                    manager.schedulePolling(manager.pollingMovies)
                }
            }
        }
    }
}
