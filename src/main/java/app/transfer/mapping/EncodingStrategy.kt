package app.transfer.mapping

import android.media.MediaCodecInfo
import android.media.MediaFormat
import app.util.CloudUtils

/**
 * Chooses the output formats when a video is re-encoded. A null format means the strategy cannot
 * handle the input (for video) or that the track is left out (for audio).
 */
interface EncodingStrategy {

    fun createVideoFormat(inputFormat: MediaFormat, bitrate: Int): MediaFormat?

    fun createAudioFormat(inputFormat: MediaFormat): MediaFormat?
}

/**
 * The input video scaled down (never up) to fit maxLongSide x maxShortSide, keeping its aspect ratio
 * and even sides, as surface-fed AVC at 30 fps with an I-frame each second; null when the input has
 * no size.
 */
internal fun scaledAvcFormat(inputFormat: MediaFormat, maxLongSide: Float, maxShortSide: Float, bitrate: Int): MediaFormat? {
    val width = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_WIDTH)
    val height = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_HEIGHT)
    if (width <= 0 || height <= 0) {
        return null
    }
    val longSide = Math.max(width, height)
    val shortSide = Math.min(width, height)
    val scale = Math.min(1f, Math.min(maxLongSide / longSide, maxShortSide / shortSide))
    val outWidth = (Math.round(width * scale) / 2) * 2
    val outHeight = (Math.round(height * scale) / 2) * 2
    return MediaFormat.createVideoFormat("video/avc", outWidth, outHeight).apply {
        setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
        setInteger(MediaFormat.KEY_FRAME_RATE, 30)
        setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
    }
}
