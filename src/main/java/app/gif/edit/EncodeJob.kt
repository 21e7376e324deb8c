/*
 * Runs as a plain function on a worker thread. It blocks until the extractor fires its listener,
 * has the presenter encode a GIF from CloudVideoExtractor.copy(extractor), then hands the file to
 * the story manager along with the selected filter's duration. Results reach the view through the
 * application handler. Result 0 finishes with RESULT_OK; other codes, or 2 after an exception, go
 * to setDuration unless the presenter was cancelled. An interrupt ends the job with no callback.
 */
package app.gif.edit

import android.app.Activity
import android.util.Log
import app.cloud.story.CloudStoryManager
import app.gif.GifEncoder
import app.transfer.mapping.FrameExtractor as CloudVideoExtractor
import app.util2.Logger
import com.skt.prod.cloud.application.CloudApplication
import app.common.CollectionUtil
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * GIFの生成ジョブ
 */
internal class EncodeJob(private val presenter: GifEditPresenter, private val extractor: CloudVideoExtractor, private val output: File, private val encoder: GifEncoder) : () -> Unit {
    override fun invoke() {
        try {
            // Blocks until the extractor calls the listener; an interrupt during await lands in
            // the silent InterruptedException branch.
            val latch = CountDownLatch(1)
            extractor.setListener(CloudVideoExtractor.FrameListener {
                latch.countDown()
            })
            latch.await()

            // Encode GIF and register it with the story manager.
            val file = presenter.encodeGif(output, encoder, CloudVideoExtractor.copy(extractor))
            // Checked again so that a cancel arriving after encodeGif returned still skips
            // registering the file.
            if (Thread.currentThread().isInterrupted) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(GifEditPresenter.TAG, "Canceled")
                }
                return
            }
            val view = presenter.viewRef.get()
            // With the view gone or nothing selected, fi is -1 and the duration is 0.
            val fi = view?.getSelectedIndex()?: -1
            val duration = if (fi >= 0) CollectionUtil.getDuration(presenter.filters[fi]) else 0L
            // If the StoryListener is any other type, this cast throws, and the generic catch
            // reports code 2.
            val storyManager = presenter.storyManager as CloudStoryManager
            val resultCode = storyManager.createAnimation(file, duration, presenter.startFrame)

            CloudApplication.getInstance().handler.post {
                val v = presenter.viewRef.get()
                if (v != null) {
                    v.refresh()
                    when (resultCode) {
                        0    -> v.finishActivity(Activity.RESULT_OK)
                        else -> {
                            //キャンセルの場合は終了アラームを表示しない
                            if (!presenter.cancelled) v.setDuration(resultCode)
                        }
                    }
                }
            }
        } catch (ignored: InterruptedException) {
            // Do nothing
        } catch (e: Exception) {
            CloudApplication.getInstance().handler.post {
                val v = presenter.viewRef.get()
                if (v != null) {
                    v.refresh()
                    if (!presenter.cancelled) {
                        v.setDuration(2)
                    }
                }
            }
        }
    }
}
