package app.transfer.mapping

import android.media.MediaFormat

/**
 * Last resort when the other strategies fail: the video is scaled down to fit 640x360 as AVC at a
 * low bitrate and the audio track is left out, which nearly every encoder can do.
 */
class BasicEncodingStrategy : EncodingStrategy {

    override fun createVideoFormat(inputFormat: MediaFormat, bitrate: Int): MediaFormat? =
        scaledAvcFormat(inputFormat, 640f, 360f, 1_000_000)

    override fun createAudioFormat(inputFormat: MediaFormat): MediaFormat? = null
}
