package app.transfer.mapping

import android.media.MediaCodecInfo
import android.media.MediaFormat
import app.util.CloudUtils

/**
 * Used when keeping the input size fails: the video is scaled down to fit 1280x720 (keeping its
 * aspect ratio and even sides) as AVC, the audio is kept as AAC-LC with the input's sample rate
 * and channels.
 */
class FallbackEncodingStrategy : EncodingStrategy {

    override fun createVideoFormat(inputFormat: MediaFormat, bitrate: Int): MediaFormat? {
        val width = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_WIDTH)
        val height = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_HEIGHT)
        if (width <= 0 || height <= 0) {
            return null
        }
        val longSide = Math.max(width, height)
        val shortSide = Math.min(width, height)
        val scale = Math.min(1f, Math.min(1280f / longSide, 720f / shortSide))
        val outWidth = (Math.round(width * scale) / 2) * 2
        val outHeight = (Math.round(height * scale) / 2) * 2
        return MediaFormat.createVideoFormat("video/avc", outWidth, outHeight).apply {
            setInteger(MediaFormat.KEY_BIT_RATE, if (bitrate > 0) bitrate else 4_000_000)
            setInteger(MediaFormat.KEY_FRAME_RATE, 30)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        }
    }

    override fun createAudioFormat(inputFormat: MediaFormat): MediaFormat? {
        val sampleRate = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_SAMPLE_RATE)
        val channelCount = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_CHANNEL_COUNT)
        if (sampleRate <= 0 || channelCount <= 0) {
            return null
        }
        return MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelCount).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, 128_000)
        }
    }
}
