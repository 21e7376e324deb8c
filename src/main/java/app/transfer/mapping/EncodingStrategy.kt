package app.transfer.mapping

import android.media.MediaFormat

/**
 * Chooses the output formats when a video is re-encoded. A null format means the strategy cannot
 * handle the input (for video) or that the track is left out (for audio).
 */
interface EncodingStrategy {

    fun createVideoFormat(inputFormat: MediaFormat, bitrate: Int): MediaFormat?

    fun createAudioFormat(inputFormat: MediaFormat): MediaFormat?
}
