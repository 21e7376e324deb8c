/*
 * Feeds frames from the extractor to the preview animation, taking delay and frame count live from
 * the presenter. A speed change therefore affects the next frame shown.
 */
package app.gif.edit

import android.graphics.Bitmap
import android.util.Log
import app.animation.AnimateImageProvider
import app.transfer.mapping.FrameExtractor as CloudVideoExtractor
import app.util2.Logger

/**
 * 動画のフレームを順に取り出してアニメーション画像として提供するクラス
 * 最後のフレームに達した場合は巻き戻して先頭から取り出す
 */
class VideoFramePipe(private val presenter: GifEditPresenter, private val extractor: CloudVideoExtractor, numFrames: Int, colorFormat: Bitmap.Config) : AnimateImageProvider(numFrames, colorFormat) {
    override fun getFrameDuration(index: Int) = presenter.getFrameDelay()

    /**
     * After a single rewind, whatever takeFrame returns is passed on, even EMPTY_FRAME.
     */
    override fun decodeFrame(index: Int): Bitmap? {
        var frame = extractor.takeFrame()
        if (frame == CloudVideoExtractor.EMPTY_FRAME) {
            if (Logger.isLoggable(Log.ERROR)) Logger.error(GifEditPresenter.TAG, "pipeVideoExtractor(), end frame, try rewind")
            extractor.rewind()
            frame = extractor.takeFrame()
        }
        return frame
    }

    override val width: Int
        get() = extractor.width

    override val height: Int
        get() = extractor.height

    override fun getFrameCount(): Int = presenter.totalFrames

    /**
     * The listener is cleared after the base finish, so closeView's finish callback is dropped
     * along with it.
     */
    override fun finish() {
        super.finish()
        extractor.setListener(null)
    }

}
