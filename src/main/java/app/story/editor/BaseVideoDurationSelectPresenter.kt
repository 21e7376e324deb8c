/*
 * Drives a video trim-range selector. It keeps a selected start and end in milliseconds inside the
 * media duration, and clamps them to subclass minimum and maximum lengths. It seeks a
 * TexturePlayer to the edge being edited and pushes the range, offsets and button states to a
 * weakly held view. loadMedia checks the path in the background and then calls itself again.
 * createVideoThumbnailList runs on a single-thread executor: it opens a MediaMetadataRetriever,
 * derives mediaDurationMs, extracts evenly spaced frames and posts them to the main handler before
 * initSelection and restorePlayerPosition run. When the view reports isReady, drags map into a
 * 2000 ms zoom window (lastRegion) whose frames come from ThumbnailExtractTask.
 */
package app.story.editor

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.util.Log
import android.util.SparseArray
import app.transfer.mapping.DecoderRestartAction
import app.transfer.mapping.PlayerListenerCallback
import app.transfer.mapping.SeekAction
import app.transfer.mapping.SendMessageAction
import app.transfer.mapping.TexturePlayer
import app.util.TimeUtils
import app.util2.BitmapUtil
import app.util2.Logger
import app.util2.ValidatorUtil
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer.State
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.MediaData
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlin.math.max
import kotlin.math.min

abstract class BaseVideoDurationSelectPresenter<V : ClipEditorView> : VideoPresenter<V> {

    /**
     * Nullable throughout; the methods below return early or skip their player work when it is
     * null.
     */
    var player: TexturePlayer? = null

    var media: MediaData? = null

    /**
     * While null, loadMedia, onSelectedDuration and createVideoThumbnailList stop without doing
     * anything.
     */
    var mediaPath: String? = null

    /**
     * Makes loadMedia start path validation once; later calls take its IDLE-state branch instead.
     */
    var startedLoading = false

    var resumeOnStart = false

    /**
     * Set only when an existing selection is replaced; onClose then calls show() on the view
     * rather than finish().
     */
    var showOnClose = false

    /**
     * Written by updateProgress and read by PlayerProgressListener to loop playback back to
     * selectStart.
     */
    var progressReached = false

    /**
     * Holds only the latest zoom-region extraction; startThumbnailTask cancels it before
     * submitting another.
     */
    var thumbnailTask: Future<*>? = null

    /**
     * Created lazily on the executor thread by createVideoThumbnailList, reused by thumbnail
     * tasks, and released on the executor by release().
     */
    var retriever: MediaMetadataRetriever? = null

    /**
     * Current zoom window; because it is a data class, equal fields let moveRegion and
     * resizeRegion skip re-extracting frames.
     */
    var lastRegion: VideoThumbnailRegionModel? = null

    /**
     * Weak, so the presenter does not keep the view alive; every use re-reads get() and tolerates
     * null.
     */
    var viewRef = WeakReference<V>(null)

    /**
     * Stays -1 until createVideoThumbnailList derives it from player.durationUs / 1000;
     * onSelectedDuration refuses to proceed while it is negative.
     */
    var mediaDurationMs = -1L

    /**
     * Both bounds start at -1, meaning no selection yet; updateCurrentSelectDuration only counts a
     * change once both are non-negative.
     */
    var selectStart = -1L

    var selectEnd = -1L

    /**
     * Captured by onSelectedDuration; restorePlayerPosition uses it when positive, otherwise
     * selectStart.
     */
    var lastPlayerPosition = -1L

    /**
     * A single thread serializes retriever setup, frame extraction and retriever release, so they
     * never overlap.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Keyed by frame index; holds bitmaps that arrive while the view is not ready, and is cleared
     * for each new thumbnail task.
     */
    val frameCache = SparseArray<Bitmap>()

    /**
     * Detaches the listener callback, the surface listener and the player from the play view, then
     * stops background work.
     */
    override fun release() {
        player?.let {
            it.runCommand(PlayerListenerCallback(it))
            it.playView.surfaceView.surfaceTextureListener = null
            it.playView.setPlayer(null)
        }
        thumbnailTask?.cancel(true)
        // Queuing the retriever release on the executor keeps it behind any extraction already
        // running there; shutdownNow then ends the thread.
        executor.submit {
            retriever?.release()
            executor.shutdownNow()
        }
    }

    override fun onViewReady() {
        loadMedia()
    }

    /**
     * Called on the main thread once the first frame strip is set, with the computed
     * mediaDurationMs.
     */
    abstract fun initSelection(duration: Long, view: V?)

    /**
     * Only reached from onSelectedDuration, after the path, duration and range checks pass and the
     * player and media are non-null.
     */
    abstract fun onDurationSelected(start: Long, end: Long, mediaPath: String, media: MediaData, player: TexturePlayer)

    abstract fun isValidPath(mediaPath: String): Boolean

    abstract fun onSeekPreview(duration: Long)

    /**
     * These two bounds in milliseconds are the clamps used by every handle move and drag below.
     */
    abstract fun getMinSelectionDuration(): Long

    abstract fun getMaxSelectionDuration(): Long

    abstract fun onDurationChanged()

    abstract fun isPlayerReady(): Boolean

    /**
     * The threshold is selectEnd / mediaDurationMs, because the /100f factors cancel. With end
     * 5000 and duration 20000 the threshold is 0.25, so a progress of 0.3 sets progressReached.
     */
    fun updateProgress(progress: Float) {
        viewRef.get()?.setAlpha(progress)
        progressReached = progress >= (selectEnd / 100f) /  (mediaDurationMs / 100f)
    }

    fun resumeIfNeeded() {
        if (player != null && isPlayerReady() && resumeOnStart) {
            player?.startPlayback()
        }
    }

    /**
     * Steps the start 100 ms later, capped so a minimum-length range still fits, and pushes the
     * end out if needed. Start 1000, end 4000, min 3000: start becomes 1100 and end becomes
     * max(4100, 4000) = 4100.
     */
    fun forwardLeft() {
        val select = min(selectStart + 100, mediaDurationMs - getMinSelectionDuration())
        updateCurrentSelectDuration(select, max(getMinSelectionDuration() + select, selectEnd))
        updateProgress(0F)
        seekPlayer(player, select)
    }

    /**
     * Steps the start 100 ms earlier, not below 0, and pulls the end in so the length stays within
     * the maximum.
     */
    fun rewindLeft() {
        val select = max(selectStart - 100, 0L)
        updateCurrentSelectDuration(select, min(selectEnd, select + getMaxSelectionDuration()))
        updateProgress(0F)
        seekPlayer(player, select)
    }

    fun onClose() {
        viewRef.get()?.apply {
            if (showOnClose) {
                show()
            } else {
                finish()
            }
        }
    }

    /**
     * Steps the end 100 ms later, capped at the media duration, and raises the start if the length
     * would exceed the maximum. An end of 9950 in a 10000 ms clip becomes 10000.
     */
    fun forwardRight() {
        val select = min(selectEnd + 100, mediaDurationMs)
        updateCurrentSelectDuration(max(selectStart, select - getMaxSelectionDuration()), select)
        updateProgress(1F)
        seekPlayer(player, select)
    }

    /**
     * Steps the end 100 ms earlier, floored at the minimum length, and sets the start to the
     * smaller of (new end - min) and the current start. Start 1000, end 5000, min 3000: end
     * becomes 4900 and start stays min(1900, 1000) = 1000.
     */
    fun rewindRight() {
        val select = max(selectEnd - 100, getMinSelectionDuration())
        updateCurrentSelectDuration(min(select - getMinSelectionDuration(), selectStart), select)
        updateProgress(1F)
        seekPlayer(player, select)
    }

    /**
     * The player position is captured before any check, so restorePlayerPosition can return to it
     * even when a later check aborts.
     */
    fun onSelectedDuration() {
        lastPlayerPosition = player?.currentPositionMs ?: -1

        val mediaPath = mediaPath
        if (mediaPath == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "[onSelectedDuration], Current media is empty")
            }
            return
        }

        if (mediaDurationMs < 0) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "[onSelectedDuration], Current media duration hasn't calculated")
            }
            return
        }

        // A range is accepted only when 0 <= start <= end <= mediaDurationMs; anything else is
        // logged and dropped.
        val progressLoaded = (selectStart < 0 || selectEnd < selectStart
                || selectStart > mediaDurationMs || selectEnd > mediaDurationMs).not()
        if (progressLoaded.not()) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "[onSelectedDuration], Invalid progress $selectStart , $selectEnd")
            }
            return
        }

        val player: TexturePlayer? = player
        val media: MediaData? = media

        if (player != null && media != null) {
            // Restart the player before handing over the selection
            player.runCommand(DecoderRestartAction(player), null)
            // Without a codec the player goes back to IDLE, otherwise to PREPARED. Clearing
            // renderPending matters because seekPlayerDirect ignores every seek while it is set.
            player.playerState = if (player.videoCodec == null) State.IDLE else State.PREPARED
            player.renderPending = false
            player.firstFrameRendered = false
            player.playbackCompleted = false
            onDurationSelected(selectStart, selectEnd, mediaPath, media, player)
        }
    }

    /**
     * Works in two passes. The first call validates the path off the main thread, and its uiThread
     * callback either hides the view or calls loadMedia again. That later call takes the else
     * branch, which releases and pauses the view only if the player is IDLE.
     */
    fun loadMedia() {
        val mediaPath: String = this.mediaPath ?: return
        val player: TexturePlayer = player ?: return

        if (startedLoading.not()) {
            doAsync {
                val isValid = isValidPath(mediaPath)
                uiThread {
                    if (isValid) {
                        loadMedia()
                    } else {
                        viewRef.get()?.hide()
                    }
                }
            }
            startedLoading = true
        } else if (player.playerState == State.IDLE) {
            viewRef.get()?.apply {
                release()
                pause()
            }
        }
    }

    /**
     * Handles a drag of the start handle with progress in 0..1. When the view is not ready,
     * progress spans the whole media; otherwise it spans lastRegion. With duration 10000, min 3000
     * and end 5000, progress 0.5 gives start 5000 and pushes the end to 8000. Progress 0.9 pins
     * the range to 7000..10000.
     */
    fun moveRegion(progress: Float) {
        val view = viewRef.get()
        if (view != null && view.isReady().not()) {
            val videoPlayer = player
            if (videoPlayer != null) {
                val movedStart = max(0L, (progress * mediaDurationMs).toLong())
                var selectedStart = movedStart
                var selectedEnd = selectEnd

                if (selectedStart + getMinSelectionDuration() > selectEnd) {
                    selectedEnd = selectedStart + getMinSelectionDuration()
                    if (selectedEnd > mediaDurationMs) {
                        selectedEnd = mediaDurationMs
                        selectedStart = mediaDurationMs - getMinSelectionDuration()
                    }
                } else if (selectedEnd - selectedStart > getMaxSelectionDuration()) {
                    selectedEnd = selectedStart + getMaxSelectionDuration()
                }

                // Seeks only when the position actually differs, avoiding a redundant seek on
                // every drag event.
                if (videoPlayer.currentPositionMs != selectedStart) {
                    seekPlayerDirect(videoPlayer, selectedStart)
                }

                // Passing the start as the drag position makes the view title show its timecode.
                updateCurrentSelectDuration(selectedStart, selectedEnd, selectedStart)
                updateProgress(0F)
            }

            // Move the thumbnail region around the new start
            viewRef.get()?.let {
                // Builds a 2000 ms window that begins ratio * 2000 ms before the updated
                // selectStart. With ratio 0.25 and start 5000, the window is 4500..6500, with its
                // end capped at the media duration.
                val ratio = it.scaleValue(progress)
                val regionStart = (selectStart - 2000L * ratio).toLong()
                val regionEnd = min(2000L + regionStart, mediaDurationMs)
                val region = VideoThumbnailRegionModel(regionStart, regionEnd, 2000L)
                // Returning here ends moveRegion; an unchanged window needs no new frames.
                if (lastRegion == region) {
                    return
                }
                startThumbnailTask(retriever, regionStart, regionEnd, 7)
                lastRegion = region
            }
        } else {
            val region = lastRegion ?: return
            val videoPlayer = player ?: return

            // Maps progress into the zoom window: a window starting at 4000 with expandDuration
            // 2000 and progress 0.5 gives a start of 5000.
            val movedStart = max(0L, (region.expandDuration * progress + region.start).toLong())
            var selectedStart = movedStart
            var selectedEnd = selectEnd
            if (selectedStart + getMinSelectionDuration() > selectedEnd) {
                selectedEnd = selectedStart + getMinSelectionDuration()
                if (selectedEnd > mediaDurationMs) {
                    selectedEnd = mediaDurationMs
                    selectedStart = mediaDurationMs - getMinSelectionDuration()
                }
            } else if (selectedEnd - selectedStart > getMaxSelectionDuration()) {
                selectedEnd = selectedStart + getMaxSelectionDuration()
            }

            if (videoPlayer.currentPositionMs != selectedStart) {
                seekPlayerDirect(videoPlayer, selectedStart)
            }

            updateCurrentSelectDuration(selectedStart, selectedEnd, selectedStart)
            updateProgress(0F)
        }
    }

    /**
     * Mirrors moveRegion for the end handle and seeks to the end. With duration 10000, min 3000,
     * start 1000 and progress 0.2, the end becomes 2000. The start would then be -1000, so the
     * range is pinned to 0..3000.
     */
    fun resizeRegion(progress: Float) {
        val view = viewRef.get()
        if (view != null && view.isReady().not()) {
            val videoPlayer = player
            if (videoPlayer != null) {
                var selectedStart = selectStart
                val end = min(mediaDurationMs.toLong(), (progress * mediaDurationMs).toLong())
                var selectedEnd = end
                if (selectedStart + getMinSelectionDuration() > selectedEnd) {
                    selectedStart = selectedEnd - getMinSelectionDuration()
                    if (selectedStart < 0) {
                        selectedStart = 0
                        selectedEnd = getMinSelectionDuration()
                    }
                } else if (selectedEnd - selectedStart > getMaxSelectionDuration()) {
                    selectedStart = selectedEnd - getMaxSelectionDuration()
                }

                if (videoPlayer.currentPositionMs != selectedEnd) {
                    seekPlayerDirect(videoPlayer, selectedEnd)
                }

                updateCurrentSelectDuration(selectedStart, selectedEnd, selectedEnd)
                updateProgress(1F)
            }

            // Move the thumbnail region around the new end
            viewRef.get()?.let {
                val ratio = it.scaleValue(progress)
                // The window ends (1 - ratio) * 2000 ms after selectEnd, capped at the duration,
                // and starts 2000 ms earlier, floored at 0. With ratio 0.25 and end 6000, the
                // window is 5500..7500.
                val regionEnd = min(((1F - ratio) * 2000L + selectEnd).toLong(), mediaDurationMs)
                val regionStart = max(0L, regionEnd - 2000L)
                val region = VideoThumbnailRegionModel(regionStart, regionEnd, 2000L)
                if (lastRegion == region) {
                    return
                }
                startThumbnailTask(retriever, regionStart, regionEnd, 7)
                lastRegion = region
            }
        } else {
            val region = lastRegion ?: return
            val videoPlayer = player ?: return

            // Maps progress into the zoom window, never past region.end.
            val movedEnd = min(region.end,
                ((region.expandDuration * progress) + region.start).toLong())

            var selectedStart = selectStart
            var selectedEnd = movedEnd
            if (selectedStart + getMinSelectionDuration() > selectedEnd) {
                selectedStart = selectedEnd - getMinSelectionDuration()
                if (selectedStart < 0) {
                    selectedStart = 0
                    selectedEnd = getMinSelectionDuration()
                }
            } else if (selectedEnd - selectedStart > getMaxSelectionDuration()) {
                selectedStart = selectedEnd - getMaxSelectionDuration()
            }

            if (videoPlayer.currentPositionMs != selectedEnd) {
                seekPlayerDirect(videoPlayer, selectedEnd)
            }

            updateCurrentSelectDuration(selectedStart, selectedEnd, selectedEnd)
            updateProgress(1F)
        }
    }

    /**
     * Does nothing when the view is gone. A ready view gets an immediate exact seek. Otherwise a
     * seek is dropped while an earlier one is still waiting to render, so fast drags do not pile
     * up commands.
     */
    fun seekPlayerDirect(player: TexturePlayer?, position: Long) {
        player ?: return
        viewRef.get()?.apply {
            if (isReady()) {
                player.seekToExact(position)
                return
            } else if (player.renderPending) {
                return
            }

            val seconds = position
            // Scales the millisecond position by 1000 into the unit of durationUs, so the range
            // check and SeekAction use microseconds.
            val millis = seconds * 1000
            with(player) {
                // Seeks are issued only in STARTED, PAUSED or PREPARED; any other state ignores
                // the request.
                if (playerState == State.STARTED
                    || playerState == State.PAUSED || playerState == State.PREPARED) {
                    val playerWasStarted = playerState == State.STARTED
                    val wasPrepared = playerState == State.PREPARED

                    if (millis < 0 || millis > durationUs) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("CloudTextureVideoPlayer", "[seekTo] : Invalid position : $millis")
                        }
                        return
                    }

                    // The flag is raised before the command so that later calls return early until
                    // it is cleared; a PREPARED player is treated as PAUSED from here on.
                    renderPending = true
                    if (wasPrepared) {
                        playerState = State.PAUSED
                    }

                    runCommand(SeekAction(player, wasPrepared, millis), SendMessageAction(player, playerWasStarted))
                }
            }
        }
    }

    /**
     * A playing player goes through seekPlayerDirect; otherwise it gets an exact seek. In both
     * cases playback is then paused while the subclass reports the player is not ready.
     */
    fun seekPlayer(player: TexturePlayer?, position: Long) {
        player ?: return

        if (player.isPlaying()) {
            seekPlayerDirect(player, position)
        } else {
            if (player.isPlaying()) {
                player.pausePlayback()
            }
            player.seekToExact(position)
        }

        if (!isPlayerReady()) {
            player.pausePlayback()
        }
    }

    /**
     * Validates the range, stores it, and updates the view. Offsets are scaled to the whole media,
     * or to lastRegion when the view is ready. Not ready with duration 10000, range 2000..5000
     * gives offsets 0.2 and 0.5. With a region starting at 4000 and spanning 2000 ms, range
     * 4500..5500 gives 0.25 and 0.75.
     */
    fun updateCurrentSelectDuration(start: Long, end: Long, dragPosition: Long = -1) {
        val progressLoaded = (start < 0 || end < start
                || start > mediaDurationMs || end > mediaDurationMs).not()


        if (progressLoaded.not()) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "updateCurrentSelectDuration(), Invalid progress $start , $end")
            }
            return
        }

        val view = viewRef.get()

        val isReady: Boolean = view?.isReady() ?: false
        val region = if (isReady) {
            lastRegion
        } else {
            null
        }
        val duration = if (isReady) region?.expandDuration ?: 0L else mediaDurationMs.toLong()
        val offset = if (isReady) region?.start ?: 0L else 0L

        if (duration < 0) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "updateCurrentSelectDuration(), Current media duration hasn't calculated")
            }
            return
        }

        // Only a change to an existing selection counts, so the first assignment from -1 neither
        // sets showOnClose nor triggers a preview.
        var selectionChanged = false
        if (selectStart != start || selectEnd != end) {
            selectionChanged = selectStart >= 0 && selectEnd >= 0

            selectStart = start
            selectEnd = end
        }

        viewRef.get()?.apply {
            // The default of -1, and a position of 0, leave the title unchanged.
            if (dragPosition > 0) {
                setTitle(TimeUtils.formatTimecode(dragPosition.toInt()))
            }
            // Every control is first set back to enabled so that flags cleared on an earlier call
            // do not stick.
            setTimeRange(selectStart, selectEnd)
            setPlaying(true)
            setMuted(true)
            setLeftForwardEnabled(true)
            setEnabled(true)
            if (duration == selectEnd) {
                // Reach end of the shown range
                setPlaying(false)
                if ((selectStart + getMinSelectionDuration()) >= selectEnd) {
                    setLeftForwardEnabled(false)
                }
            }
            if (selectStart == 0L) {
                // Reach beginning of video
                setEnabled(false)
                if ((selectStart + getMinSelectionDuration()) >= selectEnd) {
                    setMuted(false)
                }
            }
            setOffset(
                (selectStart - offset).toFloat() / duration,
                (selectEnd - offset).toFloat() / duration
            )
            if (selectionChanged) {
                showOnClose = true
                onSeekPreview(selectEnd - selectStart)
            }
        }
    }

    /**
     * Acts only while the view is playing and the player is PREPARED; a lastPlayerPosition of 0 or
     * less falls back to selectStart.
     */
    fun restorePlayerPosition() {
        val view = viewRef.get() ?: return
        if (view.isPlaying()) {
            val player = this.player ?: return
            if (player.playerState == State.PREPARED) {
                val position = if (lastPlayerPosition <= 0) {
                    selectStart
                } else {
                    lastPlayerPosition
                }
                seekPlayerDirect(player, position)
            }
        }
    }

    /**
     * Runs on the executor. The first call opens the retriever and converts durationUs to ms, for
     * example 12_345_000 to 12345. Frames are taken at the centre of count equal slices: a 10000
     * ms clip with count 10 samples 500, 1500, ... 9500 ms, converted to microseconds for the
     * retriever. The main-thread post then sets the frames, starts the view, and calls
     * initSelection and restorePlayerPosition.
     */
    fun createVideoThumbnailList(count: Int, player: TexturePlayer) {
        val mediaPath = mediaPath
        if (mediaPath == null || ValidatorUtil.isBlank(mediaPath)) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "[createVideoThumbnailList] Video path is invalid")
            }
            return
        }

        executor.submit {
            var retriever = this@BaseVideoDurationSelectPresenter.retriever
            if (retriever == null) {
                retriever = MediaMetadataRetriever()
                this@BaseVideoDurationSelectPresenter.retriever = retriever
                retriever.setDataSource(mediaPath)
                mediaDurationMs = player.durationUs / 1000
            }

            if (mediaDurationMs <= 0L) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "Failed to get duration")
                }
                return@submit
            }

            val view = viewRef.get()
            if (view == null) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "[createVideoThumbnailList] view is null")
                }
                return@submit
            }

            val frames = arrayListOf<Bitmap>()
            val offset = mediaDurationMs / count
            for (i in 0 until count) {
                // Cancellation support
                if (Thread.currentThread().isInterrupted) {
                    return@submit
                }
                val size = view.measure(count, false)
                getFrameAt(retriever, (i * offset + offset / 2) * 1_000, size.first, size.second)
                    ?.apply { frames += this }
            }

            CloudApplication.getInstance().mainHandler.post {
                viewRef.get()?.apply {
                    setFrames(frames)
                    clearFrames()
                    play()
                }
                initSelection(mediaDurationMs, viewRef.get())

                // restore seek position for select duration
                restorePlayerPosition()
            }
        }
    }

    /**
     * Interrupts the previous region task and clears the cache, so bitmaps from the old window are
     * not indexed into the new one.
     */
    fun startThumbnailTask(retriever: MediaMetadataRetriever?, start: Long, end: Long, count: Int) {
        thumbnailTask?.cancel(true)
        thumbnailTask = null

        val view = viewRef.get() ?: return

        frameCache.clear()
        thumbnailTask = executor.submit(ThumbnailExtractTask(retriever, end, start, count, view))
    }

    /**
     * On API 27 and above the retriever scales the frame itself. Below that, the full frame is
     * scaled by the larger of the two ratios so it covers both dimensions, and the original is
     * recycled. A 1920x1080 frame for a 160x120 slot uses ratio 0.111 and becomes 213x120.
     */
    fun getFrameAt(retriever: MediaMetadataRetriever, timeUs: Long, width: Int, height: Int): Bitmap? {
        return if (SDK_INT >= Build.VERSION_CODES.O_MR1) {
            retriever.getScaledFrameAtTime(timeUs,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height)
        } else {
            val origin = retriever.getFrameAtTime(
                timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            origin?.let {
                val ratio = max(width.toFloat() / it.width, height.toFloat() / it.height)
                BitmapUtil.resizeBitmap(it, (it.width * ratio).toInt(), (it.height * ratio).toInt()).apply {
                    it.recycle()
                }
            }
        }
    }

    /**
     * Value equality on all three fields is what makes the lastRegion comparisons work.
     */
    data class VideoThumbnailRegionModel(val start: Long, val end: Long, val expandDuration: Long)

    /**
     * Extracts count frames stepping (end - start) / count from start. For 4500..6500 and 7 frames
     * the step is 285, giving 4500, 4785 ... 6210. Each bitmap is posted to the main thread and
     * set on a ready view, or cached under its index.
     */
    private inner class ThumbnailExtractTask(
        private val retriever: MediaMetadataRetriever?,
        private val end: Long,
        private val start: Long,
        private val count: Int,
        private val view: V
    ) : Runnable {
        override fun run() {
            // Cancellation support
            if (Thread.currentThread().isInterrupted) {
                return
            }

            // Without an opened retriever no frames are produced.
            retriever ?: return
            if (Thread.currentThread().isInterrupted) {
                return
            }

            val handler = CloudApplication.getInstance().mainHandler
            val offset = (end - start) / count
            var index = 0
            (0 until count).map { it * offset + start }
                .forEach { timeMs ->
                    // Cancellation support
                    if (Thread.currentThread().isInterrupted) {
                        return
                    }

                    val size = view.measure(count, true)
                    getFrameAt(retriever, timeMs * 1_000, size.first, size.second)
                        ?.apply {
                            // The index is copied first because it is incremented before the
                            // posted block runs.
                            val i = index
                            handler.post {
                                if (view.isReady()) {
                                    view.setFrameBitmap(i, this)
                                } else {
                                    frameCache.put(i, this)
                                }
                            }
                        }
                    index++
                }
        }
    }

    companion object {
        private const val TAG = "BaseVideoDurationSelectPresenter"
    }
}
