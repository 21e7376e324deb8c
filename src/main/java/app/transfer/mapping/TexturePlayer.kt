/*
 * Plays a video file onto a TextureView surface by driving MediaCodec decoders by hand, with an
 * optional audio track decoded into an AudioTrack, and can also decode a time range into a cache
 * of small bitmaps for scrubbing. Four worker threads form a pipeline: the input thread feeds
 * extractor samples into the codecs, the output thread drains decoded buffers into two queues, the
 * render thread releases video frames once a wall-clock anchor says they are due, and the sync
 * thread writes audio chunks against the same anchor. State changes such as start, pause, cache
 * fill and seek run as commands on a fifth thread. A command stops the pipeline, changes codecs
 * and extractors, then restarts the loops from a callback. UI updates and listener calls go to the
 * main thread, and playback can start only once the surface exists.
 */
package app.transfer.mapping

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import android.view.TextureView
import androidx.collection.LongSparseArray
import app.story.editor.PlayerProgressListener
import app.util.CloudUtils
import app.util2.Logger
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer
import com.skt.prod.cloud.util.video.view.CloudTexturePlayView
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.Semaphore

/**
 * The constructor starts all five threads and opens the file twice, with separate extractors for
 * video and audio. It creates the decoders and the audio track and registers itself with the view;
 * any failure quits the threads and rethrows.
 */
class TexturePlayer @Throws(Exception::class) constructor(
    videoPath: String,
    val playView: CloudTexturePlayView
) : TextureView.SurfaceTextureListener {
    /**
     * Empty marker type; every place that uses the listener casts it to PlayerProgressListener.
     */
    var listener: PlaybackListener? = null
    val videoExtractor: MediaExtractor
    val videoFormat: MediaFormat
    val videoMime: String
    /**
     * Read from the track format in the constructor, or -1 when the format has no duration, in
     * which case seekToExact rejects every position, since even 0 is greater than -1.
     */
    var durationUs: Long = 0
    /**
     * Written only by the progress and end tasks on the main thread, from a frame's presentation
     * time in milliseconds.
     */
    var currentPositionMs: Long = 0
    /**
     * Null until onSurfaceTextureAvailable; while it is null startPlayback defers through
     * startPending, because startCodecs configures the video decoder to render into it.
     */
    var surface: Surface? = null
    var surfaceWidth = 0
    var surfaceHeight = 0
    /**
     * Moves from IDLE to PREPARED when the surface arrives, then between STARTED and PAUSED;
     * seeking is accepted only in those last two states.
     */
    var playerState: CloudMediaPlayer.State = CloudMediaPlayer.State.IDLE

    // A command holds all four permits, so the worker handlers skip their messages meanwhile.
    val commandSemaphore = Semaphore(4)
    /**
     * Read by every worker before and during its work; it is set before pending messages are
     * cleared, so a message that was already dispatched is dropped instead of running alongside
     * the command.
     */
    @Volatile
    var commandInProgress = false

    /**
     * All five threads share one name; the first four are gated by commandSemaphore and the
     * command thread is not.
     */
    val inputThread = HandlerThread("CloudTextureVideoPlayer")
    val inputHandler: Handler

    val outputThread = HandlerThread("CloudTextureVideoPlayer")
    val outputHandler: Handler

    val renderThread = HandlerThread("CloudTextureVideoPlayer")
    val renderHandler: Handler

    val commandThread = HandlerThread("CloudTextureVideoPlayer")
    val commandHandler: Handler

    val mainHandler = Handler(Looper.getMainLooper())

    val syncThread = HandlerThread("CloudTextureVideoPlayer")
    val syncHandler: Handler

    /**
     * Created by MIME type in the constructor but configured and started only by startCodecs.
     */
    var videoCodec: MediaCodec
    /**
     * Reused for every video dequeue; only drainVideoOutput touches it, on the output thread.
     */
    val videoBufferInfo = MediaCodec.BufferInfo()
    /**
     * Compared by identity, since VideoFrameIndex has no equals; its index -1 is never released to
     * the codec because every consumer checks for the marker first.
     */
    val endOfStreamMarker = VideoFrameIndex(-1, Long.MAX_VALUE)
    /**
     * Decoded frames waiting to be shown, guarded by locking on the deque itself; the output
     * thread appends and the render thread takes from the head, and each entry holds a codec
     * output buffer that must be released once or dropped by a flush.
     */
    val videoFrameQueue = ArrayDeque<VideoFrameIndex>()
    /**
     * Set when the video extractor runs out; in timed mode it keeps drainVideoOutput polling until
     * the end-of-stream buffer appears.
     */
    @Volatile
    var videoInputEnded = false

    /**
     * A second extractor on the same file, so audio reads advance independently of the video
     * position.
     */
    val audioExtractor: MediaExtractor
    /**
     * All three are null when the file has no audio track; every audio path then returns early or
     * goes through a safe call.
     */
    val audioFormat: MediaFormat?
    val audioCodec: MediaCodec?
    val audioTrack: AudioTrack?
    val audioBufferInfo = MediaCodec.BufferInfo()
    /**
     * Same locking and ownership rule as videoFrameQueue; each chunk's ByteBuffer belongs to the
     * codec and is read by drainAudioQueue before that buffer is released.
     */
    val audioFrameQueue = ArrayDeque<AudioChunk>()
    @Volatile
    var audioInputEnded = false

    /** The end-of-stream flags under the names the duration presenter clears after a decoder restart. */
    var firstFrameRendered: Boolean
        get() = videoInputEnded
        set(value) { videoInputEnded = value }
    var playbackCompleted: Boolean
        get() = audioInputEnded
        set(value) { audioInputEnded = value }

    /**
     * Copy target for audio chunks on the sync thread; it grows to the largest chunk seen and
     * never shrinks.
     */
    var scratchBuffer: ByteArray? = null

    /**
     * Wall-clock microseconds at which presentation time zero would be due, so a frame is due once
     * now minus this value reaches its presentation time; 0 means the anchor is unset.
     */
    @Volatile
    var clockOriginUs: Long = 0

    @Volatile
    var renderPending = false
    /**
     * Set by startPlayback and cleared by the next progress or end task, which then reports
     * through onRangePlaybackProgress instead of the normal progress path.
     */
    var resumeRequested = false
    /**
     * Set when startPlayback arrives before the surface; onSurfaceTextureAvailable clears it and
     * retries the start.
     */
    var startPending = false

    /**
     * Buckets of 100,000 µs, so one cached bitmap covers 100 ms of video.
     */
    val frameCache: FrameCache = FrameCache(100000L)

    interface PlaybackListener

    init {
        commandThread.start()
        commandHandler = Handler(commandThread.getLooper())

        inputThread.start()
        // Each worker takes one permit per message, so a command that acquires all four waits
        // until every worker has finished the message it is running.
        inputHandler = object : Handler(inputThread.getLooper()) {
            override fun handleMessage(msg: Message) {
                // Dropped messages are not reposted; the command's callback restarts whichever
                // loops it needs.
                if (commandInProgress || !commandSemaphore.tryAcquire()) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info(TAG, "input handler ignore command [" + msg.what + "]")
                    }
                    return
                }
                try {
                    when (msg.what) {
                        // arg1 carries the render mode through the pipeline, from feed to drain to
                        // dispatch.
                        MSG_DECODE_VIDEO -> feedVideoInput(msg.arg1)
                        MSG_DECODE_AUDIO -> feedAudioInput()
                    }
                } finally {
                    commandSemaphore.release()
                }
            }
        }

        outputThread.start()
        outputHandler = object : Handler(outputThread.getLooper()) {
            override fun handleMessage(msg: Message) {
                if (commandInProgress || !commandSemaphore.tryAcquire()) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info(TAG, "output handler ignore command [" + msg.what + "]")
                    }
                    return
                }
                try {
                    when (msg.what) {
                        MSG_DRAIN_VIDEO_OUTPUT -> drainVideoOutput(msg.arg1)
                        MSG_DRAIN_AUDIO_OUTPUT -> drainAudioOutput()
                    }
                } finally {
                    commandSemaphore.release()
                }
            }
        }

        renderThread.start()
        renderHandler = object : Handler(renderThread.getLooper()) {
            override fun handleMessage(msg: Message) {
                if (commandInProgress || !commandSemaphore.tryAcquire()) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info(TAG, "render handler ignore command [" + msg.what + "]")
                    }
                    return
                }
                try {
                    when (msg.what) {
                        MSG_DISPATCH_FRAME -> dispatchFrameCommand(msg.arg1)
                    }
                } finally {
                    commandSemaphore.release()
                }
            }
        }

        syncThread.start()
        syncHandler = object : Handler(syncThread.getLooper()) {
            override fun handleMessage(msg: Message) {
                if (commandInProgress || !commandSemaphore.tryAcquire()) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info(TAG, "render handler ignore command [" + msg.what + "]")
                    }
                    return
                }
                try {
                    when (msg.what) {
                        MSG_DRAIN_AUDIO_QUEUE -> drainAudioQueue()
                    }
                } finally {
                    commandSemaphore.release()
                }
            }
        }

        // The threads are already running, so a file that cannot be played quits them before
        // the exception reaches the caller.
        try {
            // The first track whose MIME starts with video/ is used; any earlier track without a
            // MIME aborts construction.
            videoExtractor = MediaExtractor()
            videoExtractor.setDataSource(videoPath)
            var videoTrack = -1
            val trackCount = videoExtractor.getTrackCount()
            var i = 0
            while (i < trackCount) {
                val currentFormat = videoExtractor.getTrackFormat(i)
                val mime: String? = CloudUtils.getStringSafe(currentFormat, MediaFormat.KEY_MIME)
                if (mime == null) {
                    throw RuntimeException("Failed to get mime type")
                }
                if (mime.startsWith("video/")) {
                    videoTrack = i
                    break
                }
                i++
            }
            videoExtractor.selectTrack(videoTrack)
            videoFormat = videoExtractor.getTrackFormat(videoTrack)
            videoMime = CloudUtils.getStringSafe(videoFormat, MediaFormat.KEY_MIME)
                ?: throw RuntimeException("Failed to get mime type")
            try {
                durationUs = videoFormat.getLong(MediaFormat.KEY_DURATION)
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("MediaFormatStrategy", "Failed to get " + MediaFormat.KEY_DURATION + " (" + e.message + ")")
                }
                durationUs = -1
            }
            CloudUtils.getIntegerSafe(videoFormat, "rotation-degrees")

            videoCodec = MediaCodec.createDecoderByType(videoMime)

            // Registering as listener is what later delivers the surface and moves the player to
            // PREPARED.
            playView.surfaceView.setSurfaceTextureListener(this)
            playView.setPlayer(this)

            audioExtractor = MediaExtractor()
            audioExtractor.setDataSource(videoPath)
            var audioTrackIndex = -1
            val trackCount1 = audioExtractor.getTrackCount()
            var j = 0
            while (j < trackCount1) {
                val af = audioExtractor.getTrackFormat(j)
                val am: String? = CloudUtils.getStringSafe(af, MediaFormat.KEY_MIME)
                if (am == null) {
                    throw RuntimeException("Failed to get mime type")
                }
                if (am.startsWith("audio/")) {
                    audioTrackIndex = j
                    break
                }
                j++
            }
            if (audioTrackIndex < 0) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info(TAG, "Audio stream is empty")
                }
                audioFormat = null
                audioCodec = null
                audioTrack = null
            } else {
                audioExtractor.selectTrack(audioTrackIndex)
                val format = audioExtractor.getTrackFormat(audioTrackIndex)
                val audioMime = CloudUtils.getStringSafe(format, MediaFormat.KEY_MIME)
                if (audioMime == null) {
                    throw RuntimeException("Failed to get mime type")
                }
                audioCodec = MediaCodec.createDecoderByType(audioMime)
                val sampleRate: Int = CloudUtils.getIntegerSafe(format, MediaFormat.KEY_SAMPLE_RATE)
                val channelCount: Int = CloudUtils.getIntegerSafe(format, MediaFormat.KEY_CHANNEL_COUNT)
                // A negative mask is replaced using the channel count: 1 gives mono, 6 gives 5.1,
                // and any other count gives stereo.
                var channelMask: Int = CloudUtils.getIntegerSafe(format, MediaFormat.KEY_CHANNEL_MASK)
                if (channelMask < 0) {
                    channelMask = when (CloudUtils.getIntegerSafe(format, MediaFormat.KEY_CHANNEL_COUNT)) {
                        1 -> AudioFormat.CHANNEL_OUT_MONO
                        6 -> AudioFormat.CHANNEL_OUT_5POINT1
                        else -> AudioFormat.CHANNEL_OUT_STEREO
                    }
                }
                val minBuffer: Int = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT)
                val maxInputSize: Int = CloudUtils.getIntegerSafe(format, MediaFormat.KEY_MAX_INPUT_SIZE)
                // Four times the platform minimum, or the codec's max input size when the minimum
                // is not positive, then capped at that max; for example a minimum of 3,528 gives
                // 14,112, which is cut to 8,192 when the max input size is 8,192.
                var minBufferSize = if ((minBuffer > 0)) minBuffer * 4 else maxInputSize
                // bytes of one 16-bit PCM frame
                val playLength = channelCount * 2
                if (minBufferSize > maxInputSize) {
                    minBufferSize = maxInputSize
                }
                // The size is rounded down to whole 16-bit frames. For example, with stereo 14,110
                // bytes becomes 14,108. Both track constructions below use this value.
                val tmpBufferSize = minBufferSize / playLength * playLength
                // From API 23 the builder is used with music attributes; older versions use the
                // stream-type constructor with the same format and buffer size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val builder = AudioTrack.Builder()
                    builder.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                    )
                    builder.setAudioFormat(
                        AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(channelMask)
                            .build()
                    )
                    builder.setBufferSizeInBytes(tmpBufferSize)
                    builder.setTransferMode(AudioTrack.MODE_STREAM)
                    audioTrack = builder.build()
                } else {
                    audioTrack = AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        sampleRate,
                        channelMask,
                        AudioFormat.ENCODING_PCM_16BIT,
                        tmpBufferSize,
                        AudioTrack.MODE_STREAM
                    )
                }
                audioFormat = format
            }
        } catch (e: Exception) {
            quitThreads()
            throw e
        }
    }

    /** Quits the player's five handler threads; each ends after the message it is running. */
    fun quitThreads() {
        inputThread.quit()
        outputThread.quit()
        renderThread.quit()
        syncThread.quit()
        commandThread.quit()
    }

    /**
     * Writes the head audio chunk to the track once it is due on the shared clock, then schedules
     * itself for the next chunk. Nothing happens until syncVideoFrames sets the anchor, so audio
     * waits for the first video frame. The bytes are copied into scratchBuffer for the byte-array
     * write, and the codec buffer is released only after the copy. Example: if now minus the
     * anchor is 2,000,000 µs and the next chunk is at 2,050,000 µs, the next run comes 50 ms
     * later.
     */
    fun drainAudioQueue() {
        val target = audioTrack ?: return
        val codec = audioCodec ?: return
        if (clockOriginUs == 0L) return

        val nowUs = SystemClock.elapsedRealtime() * 1000L

        var entry: AudioChunk? = synchronized(audioFrameQueue) {
            audioFrameQueue.peek()
        }
        val current = entry
        if (current != null) {
            // A command started after the peek; returning leaves the chunk queued for whatever the
            // command does next.
            if (commandInProgress) return
            if (nowUs - clockOriginUs >= current.presentationTimeUs) {
                var buffer = scratchBuffer
                if (buffer == null || buffer.size < current.size) {
                    buffer = ByteArray(current.size)
                    scratchBuffer = buffer
                }
                current.byteBuffer.position(current.offset)
                current.byteBuffer.get(buffer, 0, current.size)
                current.byteBuffer.clear()

                // In stream mode this write blocks until the track accepts all the bytes, which
                // holds the sync thread meanwhile.
                target.write(buffer, 0, current.size)
                codec.releaseOutputBuffer(current.bufferIndex, false)

                entry = synchronized(audioFrameQueue) {
                    audioFrameQueue.remove()
                    audioFrameQueue.peek()
                }
            }
        }

        val next = entry
        if (next != null) {
            val delayMs = Math.max(0L, (next.presentationTimeUs - (nowUs - clockOriginUs)) / 1000L)
            syncHandler.sendEmptyMessageDelayed(MSG_DRAIN_AUDIO_QUEUE, delayMs)
        }
    }

    /**
     * Handles one decoded frame during a cache fill (CMD_DECODE_VIDEO_RESUME mode). A frame before
     * the cache range is dropped and the next one is requested at once. A frame after the range is
     * dropped with no follow-up dispatch from here. A frame inside is rendered and captured at
     * quarter surface size, unless its 100 ms bucket already holds a bitmap. Example: a frame at
     * 1,234,567 µs falls in bucket 12, so a later frame at 1,250,000 µs is released unrendered.
     */
    fun renderVideoFrame() {
        val entry = synchronized(videoFrameQueue) {
            videoFrameQueue.pollFirst()
        } ?: return
        if (entry == endOfStreamMarker) return
        if (commandInProgress) return

        val frameTimeUs = entry.presentationTimeUs
        var cache = frameCache
        if (frameTimeUs < cache.rangeStartUs) {
            videoCodec.releaseOutputBuffer(entry.bufferIndex, false)
            renderHandler.sendMessage(renderHandler.obtainMessage(MSG_DISPATCH_FRAME, CMD_DECODE_VIDEO_RESUME, 0))
            return
        }
        if (frameTimeUs > cache.rangeEndUs) {
            videoCodec.releaseOutputBuffer(entry.bufferIndex, false)
            return
        }

        val frameBucket = frameTimeUs / cache.intervalUs
        val cached = cache.bitmapCache.get(frameBucket)
        if (cached == null) {
            videoCodec.releaseOutputBuffer(entry.bufferIndex, true)
            // Quarter of the surface size; for example 1080 × 1920 gives 270 × 480.
            val previewWidth = surfaceWidth / 4
            val previewHeight = surfaceHeight / 4
            val captured = captureFrame(playView.surfaceView, previewWidth, previewHeight)
            if (captured != null) {
                cache = frameCache
                val cacheKey = entry.presentationTimeUs / cache.intervalUs
                cache.bitmapCache.put(cacheKey, captured)
            }
        } else {
            videoCodec.releaseOutputBuffer(entry.bufferIndex, false)
        }
        renderHandler.sendMessage(renderHandler.obtainMessage(MSG_DISPATCH_FRAME, CMD_DECODE_VIDEO_RESUME, 0))
    }

    /**
     * Releases the head frame to the surface once it is due, then reschedules itself for the new
     * head. If the anchor is unset, the first frame seen fixes it so that frame is due right now
     * and starts the audio drain, which puts both streams on one clock. Reaching the end marker
     * posts the end task and ends this chain. With an empty queue nothing is scheduled; the next
     * drained frame sends its own dispatch.
     */
    fun syncVideoFrames() {
        val nowUs = SystemClock.elapsedRealtime() * 1000L
        var entry: VideoFrameIndex? = synchronized(videoFrameQueue) {
            videoFrameQueue.peek()
        }
        val queued = entry
        if (queued != null) {
            if (queued == endOfStreamMarker) {
                mainHandler.post(PlaybackEndTask(queued))
                return
            }
            // Example: a first frame at 500,000 µs seen at a wall time of 10,000,000 µs sets the
            // anchor to 9,500,000 µs.
            if (clockOriginUs == 0L) {
                clockOriginUs = nowUs - queued.presentationTimeUs
                syncHandler.sendEmptyMessage(MSG_DRAIN_AUDIO_QUEUE)
            }
            if (commandInProgress) return
            if (nowUs - clockOriginUs >= queued.presentationTimeUs) {
                videoCodec.releaseOutputBuffer(queued.bufferIndex, true)
                renderPending = false
                mainHandler.post(PlayProgressTask(queued))
                entry = synchronized(videoFrameQueue) {
                    videoFrameQueue.remove()
                    videoFrameQueue.peek()
                }
            }
        }
        // If the head was not due, the same frame is retried after its remaining time; for example
        // 30,500 µs remaining gives a 30 ms delay, rounded down by the integer division.
        val nextEntry = entry
        if (nextEntry != null) {
            val remainingMs = Math.max(0L, (nextEntry.presentationTimeUs - (nowUs - clockOriginUs)) / 1000L)
            // The end marker's presentation time is Long.MAX_VALUE, so it is dispatched at once
            // instead of after its computed delay.
            val delayMs = if (nextEntry == endOfStreamMarker) 0L else remainingMs
            renderHandler.sendMessageDelayed(renderHandler.obtainMessage(MSG_DISPATCH_FRAME, CMD_DECODE_VIDEO, 0), delayMs)
        }
    }

    /**
     * The command stops every loop through runCommand and pauses the track; it has no callback, so
     * nothing restarts and decoded frames stay queued for the resume. The state becomes PAUSED at
     * once, before the command thread runs.
     */
    fun pausePlayback() {
        val state = playerState
        if (state == CloudMediaPlayer.State.STARTED || state == CloudMediaPlayer.State.PLAYBACK_COMPLETED) {
            runCommand({
                audioTrack?.pause()
                mainHandler.post(ShowPlayButtonRunnable(this))
            }, null)
            playerState = CloudMediaPlayer.State.PAUSED
        }
        renderPending = false
    }

    /**
     * From PREPARED it configures and starts the codecs, then starts both feed loops in timed
     * mode. From PAUSED it clears the anchor, resumes the track and restarts all six loops. Any
     * other state only sets the two flags at the end.
     */
    fun startPlayback() {
        val state = playerState
        if (state == CloudMediaPlayer.State.PREPARED) {
            playerState = CloudMediaPlayer.State.STARTED
            val surface = this.surface
            if (surface != null) {
                runCommand({
                    startCodecs()
                    mainHandler.post(ShowStopButtonRunnable(this))
                }, {
                    // The feed loops start the rest: input posts output drains, output posts
                    // dispatches, and the first timed frame starts the audio drain.
                    inputHandler.sendMessage(inputHandler.obtainMessage(MSG_DECODE_VIDEO, CMD_DECODE_VIDEO, 0))
                    inputHandler.sendEmptyMessage(MSG_DECODE_AUDIO)
                })
            } else {
                startPending = true
            }
        } else if (state == CloudMediaPlayer.State.PAUSED) {
            playerState = CloudMediaPlayer.State.STARTED
            runCommand({
                // Clearing the anchor makes the first frame after resume set it again, so the time
                // spent paused does not count as lateness.
                clockOriginUs = 0L
                audioTrack?.play()
                mainHandler.post(ShowStopButtonOnUiRunnable(this))
            }, {
                renderHandler.sendMessage(renderHandler.obtainMessage(MSG_DISPATCH_FRAME, CMD_DECODE_VIDEO, 0))
                syncHandler.sendEmptyMessage(MSG_DRAIN_AUDIO_QUEUE)
                outputHandler.sendMessage(outputHandler.obtainMessage(MSG_DRAIN_VIDEO_OUTPUT, CMD_DECODE_VIDEO, 0))
                outputHandler.sendEmptyMessage(MSG_DRAIN_AUDIO_OUTPUT)
                inputHandler.sendMessage(inputHandler.obtainMessage(MSG_DECODE_VIDEO, CMD_DECODE_VIDEO, 0))
                inputHandler.sendEmptyMessage(MSG_DECODE_AUDIO)
            })
        }
        resumeRequested = true
        renderPending = false
    }

    /**
     * Stores the size and wraps the texture in a Surface for the decoder; the rest is posted to
     * the main thread. There, a pending start is replayed; otherwise the player becomes PREPARED,
     * the listener's owner either restores a saved selection or builds five thumbnails, and the
     * play button is reset.
     */
    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surfaceWidth = width
        surfaceHeight = height
        surface = Surface(texture)
        mainHandler.post {
            if (startPending) {
                startPending = false
                startPlayback()
            } else {
                playerState = CloudMediaPlayer.State.PREPARED
                listener?.let {
                    val controller = (it as PlayerProgressListener).playerOwner
                    // A selection counts as existing when both ends are non-negative; otherwise
                    // thumbnails are built instead.
                    if (controller.selectStart >= 0 && controller.selectEnd >= 0) {
                        controller.onDurationChanged()
                        val editorView = controller.viewRef.get()
                        if (editorView != null) {
                            editorView.play()
                            editorView.clearFrames()
                            controller.updateCurrentSelectDuration(controller.selectStart, controller.selectEnd)
                            controller.restorePlayerPosition()
                        }
                    } else {
                        controller.createVideoThumbnailList(5, this@TexturePlayer)
                    }
                }
                playView.setPlayButtonImageResource(R.drawable.video_btn_play_selector)
                playView.setPlayButtonEnable(true)
                playView.setState(0)
                playView.scheduleHide()
            }
        }
    }

    /**
     * Only the stored size changes; the Surface and the codec configuration stay as they are.
     */
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        surfaceWidth = width
        surfaceHeight = height
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    fun runCommand(command: () -> Unit) {
        runCommand(command, null)
    }

    /**
     * Runs a state change with the pipeline stopped. The flag and the first clear happen on the
     * caller's thread, so workers drop queued work at once. The command thread then takes all four
     * permits, waiting for any running worker message, and clears again to catch messages posted
     * in between. Commands run one at a time, in post order. The callback runs only if the command
     * did not throw, and only after the permits and flag are released, so the messages it posts
     * are not dropped.
     */
    fun runCommand(command: () -> Unit, callback: (() -> Unit)?) {
        commandInProgress = true
        cancelPendingMessages()
        commandHandler.post {
            var completeWork = true
            try {
                commandSemaphore.acquire(4)
                cancelPendingMessages()
                command()
            } catch (e: Exception) {
                completeWork = false
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "[runCommand] exception occurred", e)
                }
            } finally {
                commandSemaphore.release(4)
                commandInProgress = false
            }
            if (completeWork && callback != null) {
                callback()
            }
        }
    }

    /**
     * The arg1 of MSG_DISPATCH_FRAME selects timed playback, cache filling or the first-frame
     * start.
     */
    fun dispatchFrameCommand(commandId: Int) {
        when (commandId) {
            CMD_DECODE_VIDEO -> syncVideoFrames()
            CMD_DECODE_VIDEO_RESUME -> renderVideoFrame()
            CMD_BOOTSTRAP -> startPlaybackOnFirstFrame()
        }
    }

    /**
     * Takes one decoded audio buffer without waiting. A non-empty buffer is queued while the codec
     * still owns it, and a sync run is scheduled for its due time; while the anchor is unset that
     * delay is zero, and drainAudioQueue returns until the anchor exists. A format change sets the
     * track's playback rate to the new sample rate. Returns true on end of stream, a pending
     * command, a format change or a missing codec.
     */
    fun drainAudioOutput(): Boolean {
        val codec = audioCodec ?: return true
        val outputIndex = codec.dequeueOutputBuffer(audioBufferInfo, 0L)
        if (outputIndex >= 0) {
            if ((audioBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputHandler.removeMessages(MSG_DRAIN_AUDIO_OUTPUT)
                return true
            }

            // While a command is pending, output is left unqueued and handed back to the codec.
            if (commandInProgress) {
                codec.releaseOutputBuffer(outputIndex, false)
                return true
            }
            if (audioBufferInfo.size > 0) {
                synchronized(audioFrameQueue) {
                    val frame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        codec.getOutputBuffer(outputIndex)
                    } else {
                        codec.outputBuffers[outputIndex]
                    }
                    audioFrameQueue.add(
                        AudioChunk(
                            outputIndex,
                            audioBufferInfo.presentationTimeUs,
                            audioBufferInfo.size,
                            audioBufferInfo.offset,
                            frame!!
                        )
                    )
                    val presentationTimeUs = audioBufferInfo.presentationTimeUs
                    val elapsedUs = SystemClock.elapsedRealtime() * 1000L - clockOriginUs
                    val delayMs = Math.max(0L, (presentationTimeUs - elapsedUs) / 1000L)

                    syncHandler.sendEmptyMessageDelayed(MSG_DRAIN_AUDIO_QUEUE, delayMs)
                }
            } else {
                codec.releaseOutputBuffer(outputIndex, false)
            }
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            audioTrack?.setPlaybackRate(codec.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE))
            return true
        }
        // Before input ends, drains are driven by feedAudioInput; afterwards this loop reposts
        // itself until the end-of-stream buffer arrives.
        if (audioInputEnded) {
            outputHandler.sendEmptyMessage(MSG_DRAIN_AUDIO_OUTPUT)
        }
        return false
    }

    /**
     * Removes queued messages of every pipeline code. Runnables posted with post, such as
     * SeekExecutionHolder and SeekToRangeStartRunnable, carry none of these codes and survive;
     * they also bypass handleMessage and so its semaphore check.
     */
    fun cancelPendingMessages() {
        inputHandler.removeMessages(MSG_DECODE_VIDEO)
        inputHandler.removeMessages(MSG_DECODE_AUDIO)
        outputHandler.removeMessages(MSG_DRAIN_VIDEO_OUTPUT)
        outputHandler.removeMessages(MSG_DRAIN_AUDIO_OUTPUT)
        renderHandler.removeMessages(MSG_DISPATCH_FRAME)
        syncHandler.removeMessages(MSG_DRAIN_AUDIO_QUEUE)
    }

    /**
     * Moves one sample from the video extractor into the decoder, then reposts itself. When the
     * decoder has no free input buffer, it asks the output thread to drain and passes the render
     * mode along. An empty read means the extractor is exhausted: an empty buffer flagged end of
     * stream is queued, one final drain is posted and the loop stops. Returns true when it stops
     * without reposting.
     */
    fun feedVideoInput(controlMessage: Int): Boolean {
        val codec = videoCodec
        val result = true
        val index = codec.dequeueInputBuffer(0L)
        // During feeding, output drains are posted only when input is blocked, so decoding
        // alternates between filling the codec and pulling frames out.
        if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            outputHandler.sendMessage(outputHandler.obtainMessage(MSG_DRAIN_VIDEO_OUTPUT, controlMessage, 0))
        } else if (index >= 0) {
            if (commandInProgress) return result
            val buffer = getInputBuffer(codec, index)
            val flags = videoExtractor.sampleFlags
            val presentationTimeUs = videoExtractor.sampleTime
            val sampleSize = videoExtractor.readSampleData(buffer, 0)
            if (sampleSize <= 0) {
                videoCodec.queueInputBuffer(index, 0, 0, presentationTimeUs, flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                outputHandler.sendMessage(outputHandler.obtainMessage(MSG_DRAIN_VIDEO_OUTPUT, controlMessage, 0))
                renderPending = false
                videoInputEnded = true
                return true
            } else {
                if (commandInProgress) return result
                videoCodec.queueInputBuffer(index, 0, sampleSize, presentationTimeUs, flags)
                videoExtractor.advance()
            }
        }
        inputHandler.sendMessage(inputHandler.obtainMessage(MSG_DECODE_VIDEO, controlMessage, 0))
        return false
    }

    /**
     * The same loop for audio, except that a drain is posted after every queued sample as well as
     * when input is blocked, and it returns at once when the file has no audio.
     */
    fun feedAudioInput(): Boolean {
        val result = true
        val codec = audioCodec ?: return result
        val index = codec.dequeueInputBuffer(0L)
        if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            outputHandler.sendEmptyMessage(MSG_DRAIN_AUDIO_OUTPUT)
        } else if (index >= 0) {
            if (commandInProgress) return result
            val inputBuffer = getInputBuffer(codec, index)
            val sampleFlags = audioExtractor.sampleFlags
            val sampleTimeUs = audioExtractor.sampleTime
            val sampleLength = audioExtractor.readSampleData(inputBuffer, 0)
            if (sampleLength <= 0) {
                codec.queueInputBuffer(index, 0, 0, sampleTimeUs, sampleFlags or MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                outputHandler.sendEmptyMessage(MSG_DRAIN_AUDIO_OUTPUT)
                audioInputEnded = true
                return true
            } else {
                if (commandInProgress) return result
                codec.queueInputBuffer(index, 0, sampleLength, sampleTimeUs, sampleFlags)
                audioExtractor.advance()
                outputHandler.sendEmptyMessage(MSG_DRAIN_AUDIO_OUTPUT)
            }
        }
        inputHandler.sendEmptyMessage(MSG_DECODE_AUDIO)
        return false
    }

    /**
     * Configures the video decoder to render straight into the surface and the audio decoder with
     * no surface, then starts both codecs and the track. It is called from the PREPARED branch of
     * startPlayback; configuring a codec that is already started throws, which runCommand catches
     * and logs before skipping the callback.
     */
    fun startCodecs() {
        videoCodec.configure(videoFormat, surface, null, 0)
        videoCodec.start()
        audioCodec?.configure(audioFormat, null, null, 0)
        audioCodec?.start()
        audioTrack?.play()
    }

    /**
     * Takes one decoded frame without waiting and queues its buffer index for the render thread.
     * In timed mode the dispatch is delayed until the frame is due, with zero delay while the
     * anchor is unset. In cache-fill mode it is sent at once, so frames are processed as fast as
     * they decode. End of stream appends the marker and stops this loop, and zero-size buffers are
     * released on the spot.
     */
    fun drainVideoOutput(controlMessage: Int): Boolean {
        val index = videoCodec.dequeueOutputBuffer(videoBufferInfo, 0L)
        if (index >= 0) {
            if ((videoBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                synchronized(videoFrameQueue) {
                    videoFrameQueue.add(endOfStreamMarker)
                    renderHandler.sendMessage(renderHandler.obtainMessage(MSG_DISPATCH_FRAME, controlMessage, 0))
                }
                outputHandler.removeMessages(MSG_DRAIN_VIDEO_OUTPUT)
                return true
            }

            if (commandInProgress) {
                videoCodec.releaseOutputBuffer(index, false)
                return true
            }
            if (videoBufferInfo.size > 0) {
                synchronized(videoFrameQueue) {
                    videoFrameQueue.add(VideoFrameIndex(index, videoBufferInfo.presentationTimeUs))
                    if (controlMessage == CMD_DECODE_VIDEO) {
                        val renderHandler = renderHandler
                        val message = renderHandler.obtainMessage(MSG_DISPATCH_FRAME, controlMessage, 0)
                        val elapsedTimeUs = videoBufferInfo.presentationTimeUs - (SystemClock.elapsedRealtime() * 1000L - clockOriginUs)
                        val elapsedTimeMs = Math.max(0L, elapsedTimeUs / 1000L)
                        renderHandler.sendMessageDelayed(message, elapsedTimeMs)
                    } else {
                        val renderHandler = renderHandler
                        val message = renderHandler.obtainMessage(MSG_DISPATCH_FRAME, controlMessage, 0)
                        renderHandler.sendMessage(message)
                    }
                }
            } else {
                videoCodec.releaseOutputBuffer(index, false)
            }
        }
        // After input ends, this loop reposts itself only in timed mode.
        if (videoInputEnded && controlMessage == CMD_DECODE_VIDEO) {
            outputHandler.sendMessage(outputHandler.obtainMessage(MSG_DRAIN_VIDEO_OUTPUT, controlMessage, 0))
        }
        return false
    }

    /**
     * Shows the first decoded frame and stores its presentation time in clockOriginUs, so any
     * later run stops at the positive-anchor check. The preview overlay is then hidden on the main
     * thread. The finally block clears renderPending on every exit, including the early returns.
     */
    fun startPlaybackOnFirstFrame() {
        try {
            if (commandInProgress) return
            if (clockOriginUs > 0) return
            val entry = synchronized(videoFrameQueue) {
                videoFrameQueue.pollFirst()
            } ?: return
            if (entry == endOfStreamMarker) return

            clockOriginUs = entry.presentationTimeUs
            videoCodec.releaseOutputBuffer(entry.bufferIndex, true)
            mainHandler.post { playView.hidePreview() }
        } finally {
            renderPending = false
        }
    }

    /**
     * Captures the current surface at quarter size into the preview view and shows it, unless the
     * preview is already visible; nothing is shown when the capture returns null.
     */
    fun showPreviewFrame() {
        if (!playView.isPreviewVisible()) {
            val previewWidth = surfaceWidth / 4
            val previewHeight = surfaceHeight / 4
            val bitmap = captureFrame(playView.surfaceView, previewWidth, previewHeight)
            if (bitmap != null) {
                playView.previewView.setImageBitmap(bitmap)
                playView.showPreview()
            }
        }
    }

    /**
     * Flushing hands every output buffer back to the codec, so every queued index becomes stale.
     * Clearing each queue inside the same lock keeps the render and sync threads from reaching a
     * stale index. The anchor is reset so the next frame sets it again. Both callers here run it
     * inside a command, with the workers stopped.
     */
    fun dropAllPendingFrames() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "[dropAllPendingFrame]")
        }
        synchronized(videoFrameQueue) {
            videoCodec.flush()
            videoFrameQueue.clear()
            clockOriginUs = 0L
        }
        synchronized(audioFrameQueue) {
            audioCodec?.flush()
            audioFrameQueue.clear()
        }
    }

    /**
     * Accepts a position only while STARTED or PAUSED and within 0 to durationUs. The work runs on
     * the render thread as a Runnable, so a running command does not drop it and it does not wait
     * for the semaphore.
     */
    fun seekToExact(timeMs: Long) {
        val timeUs = timeMs * 1000L
        val canSeek = playerState == CloudMediaPlayer.State.STARTED || playerState == CloudMediaPlayer.State.PAUSED
        if (!canSeek) return
        if ((timeUs < 0) || (timeUs > durationUs)) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "[seekToExact] : Invalid position : " + timeUs)
            }
            return
        }

        renderHandler.post(SeekExecutionHolder(timeUs, timeMs))
    }

    /**
     * Decodes a millisecond range into the bitmap cache. The command flushes both codecs, sets the
     * new range (which empties the cache) and shows the preview. The callback then seeks the video
     * extractor to the sync sample at or before the start and feeds in cache-fill mode. Example:
     * 2,000 to 5,000 ms becomes 2,000,000 to 5,000,000 µs, covering buckets 20 through 50.
     */
    fun prepareCacheFrames(startMs: Long, endMs: Long) {
        val startUs = startMs * 1000L
        val endUs = endMs * 1000L
        // An empty or reversed range, such as 5,000 to 5,000 ms, is logged and ignored.
        if ((startUs < 0) || (endUs < 0) || (startUs >= endUs)) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "[prepareCacheFrames] invalid region $startUs - $endUs")
            }
            return
        }

        renderPending = false
        runCommand(
            {
                dropAllPendingFrames()
                frameCache.setRange(startUs, endUs)
                mainHandler.post(CommandCompleteRunnable(this@TexturePlayer))
            }
        ) {
            // Posting the seek before the feed message on the same input thread makes the seek
            // happen first.
            inputHandler.post(SeekToRangeStartRunnable(this@TexturePlayer, startUs))
            inputHandler.sendMessage(inputHandler.obtainMessage(MSG_DECODE_VIDEO, CMD_DECODE_VIDEO_RESUME, 0))
        }
    }

    // Bitmaps of rendered frames, keyed by presentation time divided by intervalUs.
    class FrameCache(val intervalUs: Long) {
        /**
         * Frames outside rangeStartUs to rangeEndUs, both inclusive, are never cached.
         */
        var rangeStartUs: Long = 0
        var rangeEndUs: Long = 0
        val bitmapCache: LongSparseArray<Bitmap> = LongSparseArray<Bitmap>(10)

        /**
         * Replacing the range drops every cached bitmap, including ones that would fall inside the
         * new range.
         */
        fun setRange(startUs: Long, endUs: Long) {
            this.rangeStartUs = startUs
            this.rangeEndUs = endUs
            bitmapCache.clear()
        }
    }

    /**
     * Pairs a codec output buffer index with its presentation time in microseconds.
     */
    class VideoFrameIndex(val bufferIndex: Int, val presentationTimeUs: Long)

    /**
     * An audio output buffer still owned by the codec, with the offset and size of its valid
     * bytes.
     */
    class AudioChunk(
        val bufferIndex: Int,
        val presentationTimeUs: Long,
        val size: Int,
        val offset: Int,
        val byteBuffer: ByteBuffer
    )

    /**
     * Looks up the target's 100 ms bucket, and on a hit shows that bitmap as the preview on the
     * main thread. On a miss, a decode command runs only when the target is outside the current
     * cache range; otherwise nothing happens.
     */
    inner class SeekExecutionHolder(private val targetUs: Long, private val requestTimeMs: Long) : Runnable {
        override fun run() {
            val frameCache = frameCache
            val frameBucket = targetUs / frameCache.intervalUs
            val cachedFrame = frameCache.bitmapCache.get(frameBucket)
            if (cachedFrame != null) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info(TAG, "[seekToExact] : hit cache : $requestTimeMs")
                }
                mainHandler.post(CachedFrameShow(cachedFrame))
                return
            }

            val frameCache2 = this@TexturePlayer.frameCache
            val needsDecode = frameCache2.rangeStartUs > targetUs || frameCache2.rangeEndUs < targetUs
            if (!needsDecode) return

            runCommand(SeekDecodeTask(), SeekDoneTask())
        }

        inner class CachedFrameShow(private val frame: Bitmap) : Runnable {
            override fun run() {
                playView.showPreview()
                playView.previewView.setImageBitmap(frame)
            }
        }

        /**
         * Flushes, seeks to the previous sync sample (mode 0 is SEEK_TO_PREVIOUS_SYNC) and sets a
         * range centred on the target. Example: a target of 5,000,000 µs that lands on a sync
         * sample at 4,000,000 µs gives a range of 4,000,000 to 6,000,000 µs.
         */
        inner class SeekDecodeTask : () -> Unit {
            override fun invoke() {
                mainHandler.post(CallbackRunnable())
                dropAllPendingFrames()
                videoExtractor.seekTo(targetUs, 0)
                val seekPosition = videoExtractor.sampleTime
                frameCache.setRange(seekPosition, targetUs - seekPosition + targetUs)
            }
        }

        /**
         * Restarts feeding in cache-fill mode after the command has released the pipeline.
         */
        inner class SeekDoneTask : () -> Unit {
            override fun invoke() {
                inputHandler.sendMessage(inputHandler.obtainMessage(MSG_DECODE_VIDEO, CMD_DECODE_VIDEO_RESUME, 0))
            }
        }

        inner class CallbackRunnable : Runnable {
            override fun run() {
                playView.showPreview()
            }
        }
    }

    /**
     * Runs getBitmap on the main thread, then sets done under the lock and wakes the waiter;
     * result is written before the lock is taken, so the waiting thread sees it once it sees done.
     */
    class BitmapCapture(private val target: TextureView, private val sampleWidth: Int, private val sampleHeight: Int, private val lock: Object) : Runnable {
        var result: Bitmap? = null
        var done = false

        override fun run() {
            result = target.getBitmap(sampleWidth, sampleHeight)
            synchronized(lock) {
                done = true
                lock.notifyAll()
            }
        }
    }

    /**
     * Off the main thread on API 19 and lower, the capture is posted to the main thread and this
     * thread blocks until it finishes. The done loop covers a capture that finishes before the
     * wait starts, and spurious wakeups. In every other case getBitmap is called directly.
     */
    fun captureFrame(view: TextureView, sampleWidth: Int, sampleHeight: Int): Bitmap? {
        val captureLock = Object()
        if (Looper.myLooper() != Looper.getMainLooper() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            val capture = BitmapCapture(view, sampleWidth, sampleHeight, captureLock)
            mainHandler.post(capture)
            synchronized(captureLock) {
                while (!capture.done) {
                    captureLock.wait()
                }
            }
            return capture.result
        } else {
            return view.getBitmap(sampleWidth, sampleHeight)
        }
    }

    /**
     * From API 21 the codec is asked for a single buffer; older versions index the input buffer
     * array.
     */
    fun getInputBuffer(codec: MediaCodec, index: Int): ByteBuffer {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffer(index)!!
        } else {
            return codec.inputBuffers[index]
        }
    }

    fun isPlaying(): Boolean {
        return playerState == CloudMediaPlayer.State.STARTED
    }

    /**
     * Runs on the main thread when the end marker reaches the head. The marker's time is
     * Long.MAX_VALUE, so the position becomes Long.MAX_VALUE / 1000 ms. When playing and not
     * resuming, a ready owner seeks back to the selection start; otherwise playback pauses with
     * progress at 1.0.
     */
    inner class PlaybackEndTask(private val frame: VideoFrameIndex) : Runnable {
        override fun run() {
            playView.setState(0)
            currentPositionMs = frame.presentationTimeUs / 1000L
            if (resumeRequested) {
                listener?.let {
                    (it as PlayerProgressListener).onRangePlaybackProgress(this@TexturePlayer)
                }
            } else {
                val l = listener
                if (l != null) {
                    val controller = l as PlayerProgressListener
                    if (isPlaying()) {
                        if (controller.playerOwner.isPlayerReady()) {
                            val owner = controller.playerOwner
                            val rangeStart = owner.selectStart
                            if (rangeStart < currentPositionMs) {
                                owner.seekPlayer(this@TexturePlayer, rangeStart)
                            }
                        } else {
                            pausePlayback()
                            controller.playerOwner.updateProgress(1.0f)
                        }
                    }
                }
            }
            resumeRequested = false
        }
    }

    /**
     * Runs on the main thread for each displayed frame: hides the preview, stores the position and
     * reports progress as a fraction of the duration. Example: a frame at 15,000 ms in a
     * 60,000,000 µs file reports 0.25. Once the position reaches the selection end, playback loops
     * back to the selection start or pauses at 1.0, as in the end task.
     */
    inner class PlayProgressTask(private val frame: VideoFrameIndex) : Runnable {
        override fun run() {
            playView.hidePreview()
            currentPositionMs = frame.presentationTimeUs / 1000L
            if (resumeRequested) {
                listener?.let {
                    val controller = it as PlayerProgressListener
                    controller.onRangePlaybackProgress(this@TexturePlayer)
                }
            } else {
                val l = listener
                if (l != null) {
                    val controller = l as PlayerProgressListener
                    if (isPlaying()) {
                        controller.playerOwner.updateProgress((currentPositionMs * 1000L).toFloat() / durationUs)

                        if (currentPositionMs >= controller.playerOwner.selectEnd) {
                            if (controller.playerOwner.isPlayerReady()) {
                                val owner = controller.playerOwner
                                owner.seekPlayer(this@TexturePlayer, owner.selectStart)
                            } else {
                                pausePlayback()
                                controller.playerOwner.updateProgress(1.0f)
                            }
                        }
                    }
                }
            }
            resumeRequested = false
        }
    }

    /**
     * Posted by the cache-fill command so the preview covers the surface while frames are decoded
     * behind it.
     */
    class CommandCompleteRunnable(private val owner: TexturePlayer) : Runnable {
        override fun run() {
            owner.playView.showPreview()
        }
    }

    /**
     * Runs on the input thread ahead of the cache-fill feed message, so the first sample read
     * comes from the sync point at or before the range start.
     */
    class SeekToRangeStartRunnable(private val owner: TexturePlayer, private val startUs: Long) : Runnable {
        override fun run() {
            owner.videoExtractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        }
    }

    class ShowPlayButtonRunnable(private val owner: TexturePlayer) : Runnable {
        override fun run() {
            owner.playView.setPlayButtonImageResource(R.drawable.video_btn_play_selector)
            owner.playView.setPlayButtonEnable(true)
        }
    }

    class ShowStopButtonRunnable(private val owner: TexturePlayer) : Runnable {
        override fun run() {
            owner.playView.setPlayButtonImageResource(R.drawable.video_photo_btn_pause_selector)
            owner.playView.setPlayButtonEnable(true)
            owner.playView.scheduleHide()
        }
    }

    class ShowStopButtonOnUiRunnable(private val owner: TexturePlayer) : Runnable {
        override fun run() {
            owner.playView.setPlayButtonImageResource(R.drawable.video_photo_btn_pause_selector)
            owner.playView.setPlayButtonEnable(true)
            owner.playView.scheduleHide()
        }
    }

    companion object {
        private const val TAG: String = "CloudTextureVideoPlayer"

        /**
         * The input handler serves 1 and 4, the output handler 2 and 5, the render handler 3 and
         * the sync handler 6; cancelPendingMessages removes each code from that handler.
         */
        private const val MSG_DECODE_AUDIO: Int = 4
        private const val MSG_DECODE_VIDEO: Int = 1
        private const val MSG_DRAIN_VIDEO_OUTPUT: Int = 2
        private const val MSG_DRAIN_AUDIO_OUTPUT: Int = 5
        private const val MSG_DISPATCH_FRAME: Int = 3
        private const val MSG_DRAIN_AUDIO_QUEUE: Int = 6

        // arg1 values of MSG_DISPATCH_FRAME, also passed through the decode messages
        private const val CMD_DECODE_VIDEO_RESUME: Int = 101
        /**
         * Timed playback: each frame is shown when it is due on the shared clock, and
         * CMD_DECODE_VIDEO_RESUME above fills the cache as fast as frames decode.
         */
        private const val CMD_DECODE_VIDEO: Int = 100
        /**
         * Routes a dispatch to startPlaybackOnFirstFrame.
         */
        private const val CMD_BOOTSTRAP: Int = 102
    }
}
