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

    override fun createVideoFormat(inputFormat: MediaFormat, bitrate: Int): MediaFormat? =
        scaledAvcFormat(inputFormat, 1280f, 720f, if (bitrate > 0) bitrate else 4_000_000)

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
