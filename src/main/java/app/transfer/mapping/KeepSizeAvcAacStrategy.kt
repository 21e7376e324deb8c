/*
 * Builds encoder output formats that keep the source's frame size: H.264 video fed from a Surface,
 * and AAC-LC audio. Input values come from CloudUtils.getIntegerSafe, and negative results are
 * treated as missing. Video falls back to 30 fps, a 1-second key-frame interval, and a requested
 * or size-derived bitrate. Audio without a sample rate or bitrate is rejected. A null return means
 * no format, and audio is always null when skipAudio is set.
 */
package app.transfer.mapping

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Log
import app.util.CloudUtils
import app.util2.Logger

class KeepSizeAvcAacStrategy(
    val skipAudio: Boolean) : EncodingStrategy {

    override fun createVideoFormat(inputFormat: MediaFormat, bitrate: Int): MediaFormat? {
        try {
            var width = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_WIDTH)
            var height = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_HEIGHT)
            var frameRate = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_FRAME_RATE)
            var videoBitrate = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_BIT_RATE)
            var iFrameInterval = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_I_FRAME_INTERVAL)
            // Size has no default value. Only negative values abort, so a zero dimension passes
            // this check.
            if (width < 0 || height < 0) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("KeepSizeAvcAacStrategy", "Failed to get width or height [$width x $height]")
                }
                return null
            }

            if (frameRate < 0) {
                frameRate = 30
            }

            // Without a bitrate in the input, use the requested one or derive it from the frame size.
            if (videoBitrate < 0) {
                // Example: if the input has no bitrate and the argument is 0,
                // CloudUtils.getVideoBitrate(width, height) decides. A positive argument is used
                // as is, but only when the input carries no bitrate.
                videoBitrate = if (bitrate > 0) bitrate else CloudUtils.getVideoBitrate(width, height)
            }

            if (iFrameInterval < 0) {
                // KEY_I_FRAME_INTERVAL is measured in seconds, so this asks for one key frame per
                // second.
                iFrameInterval = 1
            }

            val format = MediaFormat
                .createVideoFormat("video/avc", width, height).apply {
                    setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate)
                    setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                    setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval)
                    // COLOR_FormatSurface makes the encoder take its frames from an input Surface
                    // instead of byte buffers.
                    setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                }
            return format
        } catch (e: NullPointerException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("KeepSizeAvcAacStrategy", e.message, e)
            }
            return null
        }
    }

    /**
     * Unlike video, audio gets no defaults, so a missing sample rate or bitrate yields no audio
     * format.
     */
    override fun createAudioFormat(inputFormat: MediaFormat): MediaFormat? {
        if (skipAudio) {
            return null
        }

        try {
            val channelCount = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_CHANNEL_COUNT)
            var audioBitrate = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_BIT_RATE)
            val sampleRate = CloudUtils.getIntegerSafe(inputFormat, MediaFormat.KEY_SAMPLE_RATE)
            if (sampleRate < 0) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("KeepSizeAvcAacStrategy", "Failed to get auto sample rate")
                }
                return null
            }

            if (audioBitrate < 0) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("KeepSizeAvcAacStrategy", "[createAudioOutputFormat] Failed to get bit rate")
                }
                return null
            }

            val format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelCount)
            with(format) {
                setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
                // Uses the AAC Low Complexity profile. The bitrate is copied from the input rather
                // than derived.
                setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
            }
            return format
        } catch (e: NullPointerException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("KeepSizeAvcAacStrategy", e.message, e)
            }
            return null
        }
    }
}
