package app.transfer.mapping

import android.media.MediaFormat

/**
 * One track of a transcode, driven step by step: set up, then processStep until finished, then
 * release.
 */
interface Transcoder {
    fun getTrackIndex(): Int

    /** The encoder's actual output format; null until the encoder reports it. */
    fun getOutputFormat(): MediaFormat?

    /** Presentation time of the last sample written. */
    fun getPresentationTimeUs(): Long

    fun isFinished(): Boolean

    fun setUp()

    /** Moves data through the track's stages without blocking; true if any stage moved data. */
    fun processStep(): Boolean

    fun release()
}
