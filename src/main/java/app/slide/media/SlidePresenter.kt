/*
 * Decodes a media item's thumbnail into a screen-sized bitmap on a background task and hands it to
 * a weakly held view. loadImage records the item, cancels any earlier decode and moves state from
 * NONE through STARTED to LOADED or FAILED. The bitmap goes to whichever view was last given to
 * attachView or onValue. SlideView also stores its streaming task here so that onFinished can
 * cancel both background jobs together. StreamingTask reads mediaData and viewRef back from this
 * presenter.
 */
package app.slide.media

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.os.AsyncTask
import android.view.WindowManager
import app.animation.BitmapData
import app.cloud.files.api.TrashResults
import app.base.AppContext
import e.a.a.b.a.support.ExecutableTask
import app.image.loader.cache.ImageLoader
import app.image.source.MediaDataThumbnailSource
import app.startup.BaseCloudApplication
import app.util.ResultTask
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.MediaData
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch

class SlidePresenter<V : MediaSlideView>(context: Context) : PresenterContract<V> {

    enum class LoadState {
        NONE,
        STARTED,
        LOADED,
        FAILED
    }

    private var imageTask: ExecutableTask<Void, Void, Bitmap>? = null

    val context: Context
    var mediaData: MediaData? = null
    var state = LoadState.NONE// 진행중, 로딩됨, 실패
    var streamingTask: ResultTask<TrashResults.MessageResult>? = null
    /**
     * Counted down once when a load starts and once when its task posts a result, so it reaches
     * zero after the first load finishes, whether it succeeded or failed; extra countDown calls
     * have no effect.
     */
    var loadLatch = CountDownLatch(2)
    /**
     * Held weakly so a pending task does not keep a detached view alive; get() returns null until
     * attachView is called.
     */
    var viewRef = WeakReference<V>(null)

    init {
        this.context = context
    }

    /**
     * Cancels, with interruption, only a task that is unfinished and not already cancelled; a null
     * task is left alone.
     */
    private fun cancelImageTask() {
        val task = imageTask

        if (task != null && task.status != AsyncTask.Status.FINISHED) {
            if (!task.isCancelled) {
                task.cancel(true)
            }
        }
    }

    /**
     * Teardown hook that stops the streaming request and the image decode if either is still
     * running.
     */
    override fun onFinished() {
        val streamingTask = this.streamingTask
        if (streamingTask != null && streamingTask.status != AsyncTask.Status.FINISHED) {
            if (!streamingTask.isCancelled) {
                streamingTask.cancel(true)
            }
        }

        cancelImageTask()
    }

    fun loadImage(mediaData: MediaData) {
        // A bitmap already delivered is not decoded again, whereas a FAILED or in-flight load is
        // cancelled and restarted.
        if (state == LoadState.LOADED) {
            return
        }

        cancelImageTask()

        // Let's load the image
        state = LoadState.STARTED
        loadLatch.countDown()

        this.mediaData = mediaData

        imageTask = object : ExecutableTask<Void, Void, Bitmap>() {
            override fun doInBackground(vararg params: Void?): Bitmap? {
                var dest: Bitmap? = null

                if (!isCancelled) {
                    var bitmapData: BitmapData? = null
                    try {
                        val application: Application = CloudApplication.getInstance()
                        val activityManager = application.applicationContext
                            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

                        // Pixel budget: a quarter of the memory class at 4 bytes per pixel, capped by the screen size
                        var maxSize = ((activityManager.memoryClass * 1048576L / 4L).toInt() * 0.25f).toInt()
                        val windowManager = (AppContext.context as BaseCloudApplication)
                            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        val point = Point()
                        windowManager.defaultDisplay.getSize(point)
                        val screenPixels = point.x * point.y
                        // Example: a 256 MB memory class gives 256 × 1048576 / 4 × 0.25 = 16777216
                        // pixels. A 1080 × 1920 screen has 2073600 pixels, which is smaller, so
                        // the screen size becomes the limit.
                        if (maxSize >= screenPixels) {
                            maxSize = screenPixels
                        }

                        // Checked again after the size lookup, so a task cancelled in the meantime
                        // skips the decode and returns null.
                        if (isCancelled) {
                            return dest
                        }

                        bitmapData = ImageLoader.decodeWithFallback(
                            MediaDataThumbnailSource.of(mediaData),
                            maxSize,
                            true,
                            Bitmap.Config.ARGB_8888
                        )
                    } catch (e: InterruptedException) {
                        // An interrupted decode, which cancel(true) can cause, leaves bitmapData
                        // null, so the task returns null.
                        e.printStackTrace()
                    }

                    if (!isCancelled && bitmapData != null) {
                        // A non-zero rotation is baked into a new filtered bitmap, so the view
                        // receives the picture upright without applying its own transform.
                        if (bitmapData.rotation != 0) {
                            val rotationMatrix = Matrix()

                            rotationMatrix.postRotate(bitmapData.rotation.toFloat())
                            dest = Bitmap.createBitmap(
                                bitmapData.data, 0, 0, bitmapData.width,
                                bitmapData.height, rotationMatrix, true
                            )
                        } else {
                            dest = bitmapData.data
                        }
                    }
                }

                return dest
            }

            override fun onPostExecute(result: Bitmap?) {
                // A null result from cancellation, interruption or a failed decode marks the load
                // FAILED, so the next loadImage tries again; the latch is released in both cases.
                if (result != null) {
                    state = LoadState.LOADED
                    viewRef.get()?.showBitmap(result)
                } else {
                    state = LoadState.FAILED
                }

                loadLatch.countDown()
            }
        }

        imageTask?.executeParallel()
    }

    fun attachView(view: V) {
        // Replaces any earlier view; only the most recent one receives bitmaps and video requests.
        viewRef = WeakReference(view)
    }

    /** The view the presenter is handed is attached; a null view changes nothing. */
    override fun onValue(value: V?) {
        if (value != null) attachView(value)
    }


}
