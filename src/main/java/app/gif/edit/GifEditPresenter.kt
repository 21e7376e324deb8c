/*
 * Drives GIF editing, with views held only through a weak reference. buildFilterItems fills
 * filterInstances by filter index, and encodeGif later picks the filter at the view's selected
 * index. encodeGif pulls frames from an extractor until EMPTY_FRAME, filters each frame, quantizes
 * it and hands it to the GifEncoder, deleting the file on failure. Speed scales both the per-frame
 * delay and the duration text. cancel() flags the state, stops the encoder and pipeline, and
 * interrupts workerThread, which the encode loop polls.
 */
package app.gif.edit

import android.app.Activity
import android.graphics.Bitmap
import android.os.Debug
import android.util.Log
import android.util.SparseArray
import app.animation.AnimateImageProvider
import app.cloud.story.StoryListener
import e.a.a.a.config.StoragePaths
import app.filter2.FilterFactory
import app.gif.EncoderListener
import app.gif.GifEncoder
import app.gif.LzwEncoder
import app.gif.NeuQuantizer
import app.story.util.getFilterThumbnailResId
import app.story.util.getNameTextResourceId
import app.transfer.mapping.FrameExtractor as CloudVideoExtractor
import app.util.CloudFileUtils
import app.util.TimeUtils as TimeFormatUtils
import app.util2.Logger
import app.util3.FileUtils
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.util.filter.CharcoalFilter
import com.skt.prod.cloud.util.filter.CoconutFilter
import com.skt.prod.cloud.util.filter.EmptyFilter
import com.skt.prod.cloud.util.filter.GrapeFilter
import com.skt.prod.cloud.util.filter.LemonFilter
import com.skt.prod.cloud.util.filter.LimeFilter
import com.skt.prod.cloud.util.filter.MangoFilter
import com.skt.prod.cloud.util.filter.MelonFilter
import com.skt.prod.cloud.util.filter.PeachFilter
import com.skt.prod.cloud.util.filter.PlumFilter
import com.skt.prod.cloud.util.filter.StrawberryFilter
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference

/**
 * GIF動画加工のPresenterクラス
 */
class GifEditPresenter(val storyManager: StoryListener) {
    /** 出力GIFファイル */
    internal var outputFile: File? = null
    /** フレーム数 */
    var totalFrames: Int = 0
    /** Video Frame Extractor */
    internal var videoExtractor: CloudVideoExtractor? = null
    /**
     * Kept so that cancel() can flag it and shut down its executor.
     */
    internal var gifEncoder: GifEncoder? = null
    /** 動画処理パイプライン */
    internal var pipeline: AnimateImageProvider? = null
    /** エンコードスレッド */
    internal var workerThread: Thread? = null

    /** キャンセルフラグ */
    var cancelled: Boolean = false
    /**
     * Read by resume() to choose between pausePlayback and closing.
     */
    var paused: Boolean = false

    /** View */
    var viewRef: WeakReference<GifEditView> = WeakReference<GifEditView>(null)
    /** 開始時間 */
    var startFrame = -1L
    /** 1フレームの時間(ms) */
    internal var frameDurationMs = 100L

    /**
     * Positions here are the keys of filterInstances and the indexes the view reports as selected,
     * so order must stay in step with both.
     */
    val filters: List<FilterFactory> = listOf(
        EmptyFilter(),  // First item should be 'None' filter.
        LemonFilter(), MelonFilter(), PeachFilter(), MangoFilter(), PlumFilter(),
        CoconutFilter(), GrapeFilter(), LimeFilter(), StrawberryFilter(), CharcoalFilter())

    /** フィルタ */
    val filterInstances = SparseArray<GPUImageFilter>()
    /**
     * Read by getFrameDelay and updateSpeedText; change it through setSpeed so the text refreshes.
     */
    internal var speed: SpeedOption = SpeedOption.ONE

    /**
     * Java callers see this as changeSpeed; the text is refreshed only on a real change.
     */
    @JvmName("changeSpeed")
    internal fun setSpeed(speed: SpeedOption) {
        if (this.speed != speed) {
            this.speed = speed
            updateSpeedText()
        }
    }

    /**
     * cancelled is set first so that callbacks posted afterwards skip the end alert.
     */
    fun cancel() {
        cancelled = true
        val encoder = gifEncoder
        if (encoder != null) {
            encoder.canceled = true
            encoder.executor.shutdownNow()
        }
        pipeline?.finish()
        workerThread?.interrupt()
    }

    /**
     * Besides returning one item per filter, this fills filterInstances, so filters take effect in
     * encodeGif only after it has run. A filter whose createFilter returns null gets a list item
     * but no instance, and frames encode unfiltered.
     */
    internal fun buildFilterItems(): ArrayList<FilterItem> {
        val res = CloudApplication.getInstance().resources
        return filters.mapIndexedTo(ArrayList<FilterItem>()) { i, filter ->
            val item = FilterItem(res.getString(filter.getNameTextResourceId()), getFilterThumbnailResId(filter))
            val filteredImage = filter.createFilter()
            if (filteredImage != null) {
                filterInstances.put(i, filteredImage)
            } else {
                if (Logger.isLoggable(Log.ERROR)) Logger.error(TAG, "Failed to create filter: $filter")
            }
            item
        }
    }

    /**
     * With frameDurationMs 100: TWICE gives 50, THREE_HALF 66 (66.67 truncated), ONE 100, and HALF
     * 200.
     */
    fun getFrameDelay(): Long {
        return when (speed) {
            SpeedOption.TWICE      -> (0.5 * frameDurationMs).toLong()
            SpeedOption.THREE_HALF -> (0.6666667f * frameDurationMs).toLong()
            SpeedOption.ONE        -> frameDurationMs
            SpeedOption.HALF       -> 2 * frameDurationMs
        }
    }

    /**
     * While paused, back goes to the view's pausePlayback instead of closing. It does nothing once
     * the view is gone. The activity calls it on back.
     */
    fun resume() {
        val view = viewRef.get() ?: return
        if (paused) {
            view.pausePlayback()
        } else {
            closeView()
        }
    }

    /**
     * Does not finish at once: it installs an extractor listener that finishes with
     * RESULT_CANCELED whenever the extractor invokes it.
     */
    fun closeView() {
        val view = viewRef.get()
        view?.stopAnimation()
        videoExtractor?.setListener {
            val v = viewRef.get()
            v?.finishActivity(Activity.RESULT_CANCELED)
        }
    }

    /**
     * Scales the clip length (endMs minus startMs) by speed; for example, a 3000 ms clip shows
     * 1500 at TWICE and 6000 at HALF.
     */
    fun updateSpeedText() {
        val view = viewRef.get()
        val video = videoExtractor?: return
        if (view != null) {
            val duration = (video.endMs - video.startMs).toFloat()
            val durationPerFrame = when (speed) {
                SpeedOption.TWICE       -> duration * 0.5f
                SpeedOption.THREE_HALF  -> duration * 0.6666667f
                SpeedOption.ONE         -> duration
                SpeedOption.HALF        -> duration * 2.0f
            }
            val message = TimeFormatUtils.formatDuration(durationPerFrame.toInt())
            view.showMessage(message)
        }
    }

    /**
     * Hides progress before cancel(), so no spinner is left while callbacks are dropped.
     */
    fun onDestroy() {
        val view = viewRef.get()
        view?.publicHideProgress()
        cancel()
    }

    /**
     * A new GPUImage is built on each call; a null return makes callers fall back to the
     * unfiltered frame.
     */
    fun applyFilter(bitmap: Bitmap, filter: GPUImageFilter): Bitmap? {
        val ctx = CloudApplication.getInstance().applicationContext
        val gpuImage = GPUImage(ctx)
        gpuImage.setFilter(filter)
        val resultBitmap = gpuImage.getBitmapWithFilterApplied(bitmap)
        if (resultBitmap == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "Failed to get filtered image. filter:$filter ")
            }
            return null
        }
        return resultBitmap
    }

    /**
     * GIFファイルを生成する
     * 動画をデコードし、(必要に応じて)フィルタを適用したのちGIFフレームに変換します。
     */
    @Throws(Exception::class)
    fun encodeGif(videoData: File, encoder: GifEncoder, extractor: CloudVideoExtractor): File {
        // Failing to create the directory is only logged; the FileOutputStream below then throws.
        val dir = File(StoragePaths.GIF_PATH)
        if (!dir.exists() && !dir.mkdirs() && Logger.isLoggable(Log.ERROR)) {
            Logger.error(TAG, "Failed to make dir. - $dir")
        }
        val fileName = FileUtils.removeExtension(videoData.name)
        // Any existing file at the chosen name is deleted so the output starts empty.
        val gifFile = CloudFileUtils.truncateFileName(File("${StoragePaths.GIF_PATH}/$fileName.gif"), false)
        if (gifFile.exists()) {
            gifFile.delete()
        }
        FileOutputStream(gifFile).use { out ->
            val startTime = System.nanoTime()
            val encodeThreadCpuTime: Long = Debug.threadCpuTimeNanos()
            extractor.startExtraction()
            val frameTimeMs = getFrameDelay()
            val view = viewRef.get()
            val selectedFilter = view?.getSelectedIndex()?: -1
            // Index -1 or an index without an instance yields null, so no filter is applied.
            val filteredImage = filterInstances.get(selectedFilter)
            val firstFrame = extractor.takeFrame()
            if (firstFrame == CloudVideoExtractor.EMPTY_FRAME) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "Failed to get first bitmap")
                }
                throw RuntimeException("Failed to extract bitmap from video")
            }
            // The first frame fixes the size passed for every later frame.
            val width = firstFrame.width
            val height = firstFrame.height
            try {
                var progress = 0
                // The posted runnable reads progress when it runs, so it may show a later count.
                // For example, 15 of 60 frames shows 25.
                encoder.listener = EncoderListener {
                    progress++
                    CloudApplication.getInstance().handler.post {
                        val v = viewRef.get()
                        if (v != null) {
                            // Note that totalFrames must be set before encoding or the division is
                            // by zero.
                            val percent = progress.toFloat() / totalFrames * 100
                            v.showPercent(percent.toInt())
                        }
                    }
                }
                encoder.writeHeader(out)
                val bitmap = if (filteredImage != null) applyFilter(firstFrame, filteredImage) ?:firstFrame else firstFrame
                val pixels = bitmap.toPixels()
                val localColoTable = NeuQuantizer(7, width, height)
                // GIF delays count hundredths of a second, so 100 ms becomes 10 and 66 ms becomes
                // 6.
                encoder.addFrame(pixels, width, height, localColoTable, LzwEncoder(), (frameTimeMs / 10).toInt())
                while (!Thread.currentThread().isInterrupted) {
                    val frame = extractor.takeFrame()
                    if (frame == CloudVideoExtractor.EMPTY_FRAME) {
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.info(TAG, "encodeGif(), Finished frame")
                        }
                        break
                    }
                    if (filteredImage != null) {
                        val resultBitmap = applyFilter(frame, filteredImage)
                        val framePixels = (resultBitmap ?: frame).toPixels()
                        // A fresh NeuQuantizer and LzwEncoder are made for each frame.
                        encoder.addFrame(framePixels, width, height, NeuQuantizer(7, width, height), LzwEncoder(), (frameTimeMs / 10).toInt())
                    } else {
                        encoder.addFrame(frame.toPixels(), width, height, NeuQuantizer(7, width, height), LzwEncoder(), (frameTimeMs / 10).toInt())
                    }
                }
                // The loop also exits on interrupt; this turns that case into
                // InterruptedException, so the partial file is deleted.
                if (Thread.currentThread().isInterrupted) {
                    throw InterruptedException("GIF encoding cancelled")
                }
                encoder.finish()
                return File(gifFile.path)
            } catch (e: InterruptedException) {
                gifFile.delete()
                throw e
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "GIF encoding failed", e)
                }
                gifFile.delete()
                throw e
            }
        }
    }

    /**
     * Returns packed ARGB ints in row-major order with a stride equal to width.
     */
    fun Bitmap.toPixels(): IntArray {
        val pixels = IntArray(width * height)
        getPixels(pixels, 0, width, 0, 0, width, height)
        return pixels
    }

    companion object {
        const val TAG = "GifEditPresenter"
    }
}
