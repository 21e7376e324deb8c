package app.transfer.mapping

import android.media.MediaCodecInfo
import android.media.MediaFormat
import app.util.CloudUtils

/**
 * Last resort when the other strategies fail: the video is scaled down to fit 640x360 as AVC at a
 * low bitrate and the audio track is left out, which nearly every encoder can do.
 */
class BasicEncodingStrategy : EncodingStrategy {

    override fun createVideoFormat(inputFormat: MediaFormat, bitrate: Int): MediaFormat? {
        val width = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_WIDTH)
        val height = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_HEIGHT)
        if (width <= 0 || height <= 0) {
            return null
        }
        val longSide = Math.max(width, height)
        val shortSide = Math.min(width, height)
        val scale = Math.min(1f, Math.min(640f / longSide, 360f / shortSide))
        val outWidth = (Math.round(width * scale) / 2) * 2
        val outHeight = (Math.round(height * scale) / 2) * 2
        return MediaFormat.createVideoFormat("video/avc", outWidth, outHeight).apply {
            setInteger(MediaFormat.KEY_BIT_RATE, 1_000_000)
            setInteger(MediaFormat.KEY_FRAME_RATE, 30)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        }
    }

    override fun createAudioFormat(inputFormat: MediaFormat): MediaFormat? = null
}
