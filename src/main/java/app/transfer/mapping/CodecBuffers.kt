/*
 * Gives uniform indexed access to a MediaCodec's input and output buffers. Before Lollipop it
 * takes the codec's buffer arrays once, at construction. From Lollipop on it asks the codec for
 * each buffer by index.
 */
package app.transfer.mapping

import android.media.MediaCodec
import android.os.Build
import java.nio.ByteBuffer

class CodecBuffers(val mediaCodec: MediaCodec) {
    /**
     * These are null from Lollipop on. Before that they are captured once here, so the codec must
     * already be executing when this object is built.
     */
    val inputBuffers: Array<ByteBuffer>? =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) mediaCodec.getInputBuffers()
        else null
    val outputBuffers: Array<ByteBuffer>? =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) mediaCodec.getOutputBuffers()
        else null

    fun getInputBuffer(index: Int): ByteBuffer? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mediaCodec.getInputBuffer(index)
        else
            inputBuffers?.get(index)
    }

    fun getOutputBuffer(index: Int): ByteBuffer? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mediaCodec.getOutputBuffer(index)
        else
            outputBuffers?.get(index)
    }
}
