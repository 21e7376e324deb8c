package app.transfer.mapping

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.view.Surface
import java.io.FileDescriptor
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Trims a video to [startMs, endMs] and re-encodes it as an EncodingStrategy says. The video track
 * is decoded straight onto the encoder's input surface (scaled to the encoder's size) and encoded
 * again; the audio track is decoded and encoded to the strategy's audio format, or left out when
 * the strategy gives none. progressListener gets the fraction of the range done, 0 to 1. The work
 * stops with an InterruptedException when the thread is interrupted.
 */
class VideoEncoder {
    var fileDescriptor: FileDescriptor? = null
    var progressListener: ((Float) -> Unit)? = null

    @Throws(IOException::class, InterruptedException::class)
    fun encode(outputPath: String, strategy: EncodingStrategy, startMs: Long, endMs: Long) {
        val fd = fileDescriptor ?: throw IOException("no input file descriptor")
        val videoExtractor = MediaExtractor()
        val audioExtractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        var video: VideoStep? = null
        var audio: AudioStep? = null
        try {
            videoExtractor.setDataSource(fd)
            audioExtractor.setDataSource(fd)
            val videoTrack = findTrack(videoExtractor, "video/")
            if (videoTrack < 0) throw IOException("no video track")
            val videoInput = videoExtractor.getTrackFormat(videoTrack)
            val durationUs = if (videoInput.containsKey(MediaFormat.KEY_DURATION)) videoInput.getLong(MediaFormat.KEY_DURATION) else 0L
            val startUs = Math.max(0L, startMs * 1000L)
            val endUs = if (endMs > startMs) endMs * 1000L else if (durationUs > 0) durationUs else Long.MAX_VALUE
            val bitrate = if (videoInput.containsKey(MediaFormat.KEY_BIT_RATE)) videoInput.getInteger(MediaFormat.KEY_BIT_RATE) else 0
            val videoOutput = strategy.createVideoFormat(videoInput, bitrate)
                ?: throw IOException("the strategy can't encode this video")

            val audioTrack = findTrack(audioExtractor, "audio/")
            val audioOutput = if (audioTrack >= 0) strategy.createAudioFormat(audioExtractor.getTrackFormat(audioTrack)) else null

            val out = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            muxer = out
            if (videoInput.containsKey(MediaFormat.KEY_ROTATION)) {
                out.setOrientationHint(videoInput.getInteger(MediaFormat.KEY_ROTATION))
            }
            val sink = MuxerSink(out, if (audioOutput != null) 2 else 1)
            video = VideoStep(videoExtractor, videoTrack, videoInput, videoOutput, sink, startUs, endUs)
            if (audioOutput != null) {
                audio = AudioStep(audioExtractor, audioTrack, audioExtractor.getTrackFormat(audioTrack), audioOutput, sink, startUs, endUs)
            }
            val range = (if (endUs == Long.MAX_VALUE) durationUs - startUs else endUs - startUs).coerceAtLeast(1L)
            var lastProgress = -1f
            while (!video.done || (audio != null && !audio.done)) {
                if (Thread.interrupted()) throw InterruptedException("encoding cancelled")
                var moved = video.step()
                if (audio != null) moved = audio.step() || moved
                val progress = (video.writtenUs.toFloat() / range).coerceIn(0f, 1f)
                if (progress - lastProgress >= 0.01f) {
                    lastProgress = progress
                    progressListener?.invoke(progress)
                }
                if (!moved) Thread.sleep(1)
            }
            progressListener?.invoke(1f)
            sink.stop()
        } finally {
            video?.release()
            audio?.release()
            try {
                muxer?.release()
            } catch (e: Exception) {
                // a muxer never started can't be released cleanly; the output is dropped anyway
            }
            videoExtractor.release()
            audioExtractor.release()
        }
    }

    private fun findTrack(extractor: MediaExtractor, mimePrefix: String): Int {
        for (i in 0 until extractor.trackCount) {
            val mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith(mimePrefix)) return i
        }
        return -1
    }

    /** Starts the muxer once every track has its format; samples written before are kept until then. */
    private class MuxerSink(private val muxer: MediaMuxer, private val trackCount: Int) {
        private val pending = ArrayList<Triple<Int, ByteBuffer, MediaCodec.BufferInfo>>()
        private var added = 0
        var started = false

        fun addTrack(format: MediaFormat): Int {
            val index = muxer.addTrack(format)
            added++
            if (added == trackCount) {
                muxer.start()
                started = true
                for ((track, data, info) in pending) muxer.writeSampleData(track, data, info)
                pending.clear()
            }
            return index
        }

        fun write(track: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
            if (started) {
                muxer.writeSampleData(track, buffer, info)
            } else {
                val copy = ByteBuffer.allocate(info.size)
                buffer.position(info.offset)
                buffer.limit(info.offset + info.size)
                copy.put(buffer)
                copy.flip()
                val copyInfo = MediaCodec.BufferInfo()
                copyInfo.set(0, info.size, info.presentationTimeUs, info.flags)
                pending.add(Triple(track, copy, copyInfo))
            }
        }

        fun stop() {
            if (started) muxer.stop()
        }
    }

    /** Drains an encoder into the muxer; shared by the video and the audio step. */
    private abstract class Step(val extractor: MediaExtractor, track: Int, val sink: MuxerSink,
                                val startUs: Long, val endUs: Long) {
        val info = MediaCodec.BufferInfo()
        lateinit var decoder: MediaCodec
        lateinit var encoder: MediaCodec
        var inputDone = false
        var decoderDone = false
        var done = false
        var muxerTrack = -1
        var writtenUs = 0L

        init {
            extractor.selectTrack(track)
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        }

        abstract fun step(): Boolean

        fun feedDecoder(): Boolean {
            if (inputDone) return false
            val index = decoder.dequeueInputBuffer(0)
            if (index < 0) return false
            val buffer = decoder.getInputBuffer(index)!!
            val size = extractor.readSampleData(buffer, 0)
            val time = extractor.sampleTime
            if (size < 0 || time > endUs) {
                decoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                inputDone = true
            } else {
                decoder.queueInputBuffer(index, 0, size, time, extractor.sampleFlags)
                extractor.advance()
            }
            return true
        }

        fun drainEncoder(): Boolean {
            if (done) return false
            val index = encoder.dequeueOutputBuffer(info, 0)
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                muxerTrack = sink.addTrack(encoder.outputFormat)
                return true
            }
            if (index < 0) return false
            val buffer = encoder.getOutputBuffer(index)!!
            if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                info.size = 0
            }
            if (info.size > 0 && muxerTrack >= 0) {
                sink.write(muxerTrack, buffer, info)
                writtenUs = Math.max(writtenUs, info.presentationTimeUs)
            }
            encoder.releaseOutputBuffer(index, false)
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                done = true
            }
            return true
        }

        open fun release() {
            for (codec in listOf(decoderOrNull(), encoderOrNull())) {
                try {
                    codec?.stop()
                } catch (e: Exception) {
                    // not started or already stopped
                }
                codec?.release()
            }
        }

        private fun decoderOrNull(): MediaCodec? = if (this::decoder.isInitialized) decoder else null
        private fun encoderOrNull(): MediaCodec? = if (this::encoder.isInitialized) encoder else null
    }

    private class VideoStep(extractor: MediaExtractor, track: Int, inputFormat: MediaFormat, outputFormat: MediaFormat,
                            sink: MuxerSink, startUs: Long, endUs: Long) : Step(extractor, track, sink, startUs, endUs) {
        private val surface: Surface

        init {
            encoder = MediaCodec.createEncoderByType(outputFormat.getString(MediaFormat.KEY_MIME)!!)
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            surface = encoder.createInputSurface()
            try {
                encoder.start()
                decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME)!!)
                inputFormat.setInteger(MediaFormat.KEY_ROTATION, 0)
                decoder.configure(inputFormat, surface, null, 0)
                decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT)
                decoder.start()
            } catch (e: Exception) {
                release()
                throw e
            }
        }

        override fun release() {
            super.release()
            surface.release()
        }

        override fun step(): Boolean {
            var moved = feedDecoder()
            if (!decoderDone) {
                val index = decoder.dequeueOutputBuffer(info, 0)
                if (index >= 0) {
                    moved = true
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        decoder.releaseOutputBuffer(index, false)
                        encoder.signalEndOfInputStream()
                        decoderDone = true
                    } else {
                        val time = info.presentationTimeUs
                        if (info.size > 0 && time >= startUs && time <= endUs) {
                            // the frame reaches the encoder with its time moved to the range start
                            decoder.releaseOutputBuffer(index, (time - startUs) * 1000L)
                        } else {
                            decoder.releaseOutputBuffer(index, false)
                        }
                    }
                }
            }
            return drainEncoder() || moved
        }
    }

    private class AudioStep(extractor: MediaExtractor, track: Int, inputFormat: MediaFormat, outputFormat: MediaFormat,
                            sink: MuxerSink, startUs: Long, endUs: Long) : Step(extractor, track, sink, startUs, endUs) {
        private var pcm: ByteBuffer? = null
        private var pcmTimeUs = 0L
        private var pcmIndex = -1
        private var encoderInputDone = false
        /** Bytes of 16-bit PCM per second, to time the part of a chunk that spills into the next input. */
        private val bytesPerSecond = 2L * outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) *
                outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)

        init {
            try {
                decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME)!!)
                decoder.configure(inputFormat, null, null, 0)
                decoder.start()
                encoder = MediaCodec.createEncoderByType(outputFormat.getString(MediaFormat.KEY_MIME)!!)
                encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                encoder.start()
            } catch (e: Exception) {
                release()
                throw e
            }
        }

        override fun step(): Boolean {
            var moved = feedDecoder()
            if (pcm == null && !decoderDone) {
                val index = decoder.dequeueOutputBuffer(info, 0)
                if (index >= 0) {
                    moved = true
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        decoder.releaseOutputBuffer(index, false)
                        decoderDone = true
                    } else if (info.size > 0 && info.presentationTimeUs >= startUs && info.presentationTimeUs <= endUs) {
                        val buffer = decoder.getOutputBuffer(index)!!
                        buffer.position(info.offset)
                        buffer.limit(info.offset + info.size)
                        pcm = buffer
                        pcmIndex = index
                        pcmTimeUs = info.presentationTimeUs - startUs
                    } else {
                        decoder.releaseOutputBuffer(index, false)
                    }
                }
            }
            if (!encoderInputDone && (pcm != null || decoderDone)) {
                val index = encoder.dequeueInputBuffer(0)
                if (index >= 0) {
                    moved = true
                    val input = encoder.getInputBuffer(index)!!
                    val data = pcm
                    if (data == null) {
                        encoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        encoderInputDone = true
                    } else {
                        input.clear()
                        val count = Math.min(input.remaining(), data.remaining())
                        val slice = data.duplicate()
                        slice.limit(slice.position() + count)
                        input.put(slice)
                        data.position(data.position() + count)
                        encoder.queueInputBuffer(index, 0, count, pcmTimeUs, 0)
                        if (bytesPerSecond > 0) pcmTimeUs += count * 1_000_000L / bytesPerSecond
                        if (!data.hasRemaining()) {
                            decoder.releaseOutputBuffer(pcmIndex, false)
                            pcm = null
                            pcmIndex = -1
                        }
                    }
                }
            }
            return drainEncoder() || moved
        }
    }
}
