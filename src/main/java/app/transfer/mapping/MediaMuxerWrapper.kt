package app.transfer.mapping

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A MediaMuxer shared by the video and audio transcoders. The muxer can only start once every
 * track is added, so samples written before that are kept and written, in order, when it starts.
 */
class MediaMuxerWrapper(private val muxer: MediaMuxer, private val trackCount: Int) {

    enum class TrackType { VIDEO, AUDIO }

    private val trackIndexes = HashMap<TrackType, Int>()
    private val pending = ArrayList<Triple<TrackType, ByteBuffer, MediaCodec.BufferInfo>>()
    var started = false
        private set

    /** Adds the track; the muxer starts once all trackCount tracks are added. */
    fun addTrack(type: TrackType, format: MediaFormat) {
        trackIndexes[type] = muxer.addTrack(format)
        if (trackIndexes.size == trackCount) {
            muxer.start()
            started = true
            for ((pendingType, buffer, info) in pending) {
                muxer.writeSampleData(trackIndexes.getValue(pendingType), buffer, info)
            }
            pending.clear()
        }
    }

    /** Writes the sample, or keeps a copy of it until the muxer starts. */
    fun writeSampleData(type: TrackType, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        if (started) {
            muxer.writeSampleData(trackIndexes.getValue(type), buffer, info)
            return
        }
        buffer.limit(info.offset + info.size)
        buffer.position(info.offset)
        val copy = ByteBuffer.allocateDirect(info.size).order(ByteOrder.nativeOrder())
        copy.put(buffer)
        copy.flip()
        val copyInfo = MediaCodec.BufferInfo()
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags)
        pending.add(Triple(type, copy, copyInfo))
    }
}
