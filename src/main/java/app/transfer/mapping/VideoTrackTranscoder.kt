/*
 * Transcodes one extractor video track into a MediaMuxerWrapper. The decoder renders frames to a
 * TextureOutputSurface, each frame is redrawn through EGL into the encoder's input surface, and
 * encoded samples go to the muxer. setUp must run first: it selects the track, starts the encoder
 * with a current EGL context, then starts the decoder. Each processStep call pumps three stages in
 * turn (encoder output to muxer, decoder output to encoder, extractor samples to decoder) and
 * reports whether anything moved. release tears down both EGL holders, then stops and frees the
 * codecs.
 */
package app.transfer.mapping

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.opengl.EGL14
import android.opengl.EGLExt
import java.io.IOException

/**
 * startTimeUs and endTimeUs are source presentation times in microseconds; processStep uses them
 * to skip leading frames and to end encoder input.
 */
class VideoTrackTranscoder(
    private val extractor: MediaExtractor,
    private val trackIndex: Int,
    private val outputFormat: MediaFormat,
    private val muxer: MediaMuxerWrapper,
    private val startTimeUs: Long,
    private val endTimeUs: Long
) : Transcoder {
    private var decoder: MediaCodec? = null
    private var encoder: MediaCodec? = null
    private var decoderBuffers: CodecBuffers? = null
    private var encoderBuffers: CodecBuffers? = null
    /**
     * Set once, from the encoder's first output-format change, which is also when the muxer track
     * is added; getOutputFormat returns null until then.
     */
    private var encoderFormat: MediaFormat? = null
    private var surfaceRenderer: TextureOutputSurface? = null
    private var eglCore: EglCore? = null
    /**
     * The three done flags follow the pipeline order: extractor exhausted, encoder sent
     * end-of-stream, encoder end-of-stream written; isFinished reports only the last.
     */
    private var decoderInputDone = false
    private var encoderInputDone = false
    private var encoderOutputDone = false
    /**
     * These flags let release call stop only on codecs that actually reached start.
     */
    private var decoderStarted = false
    private var encoderStarted = false
    /**
     * Shared by the encoder and decoder dequeues in processStep; each dequeue overwrites it, so
     * its fields are read before the next dequeue.
     */
    private val bufferInfo = MediaCodec.BufferInfo()
    /**
     * Timestamp of the last sample written to the muxer; it stays 0 until the first write.
     */
    private var presentationTimeUs = 0L

    // ✅ Transcoder 인터페이스 구현
    override fun getTrackIndex(): Int = trackIndex
    override fun getOutputFormat(): MediaFormat? = encoderFormat
    override fun getPresentationTimeUs(): Long = presentationTimeUs
    override fun isFinished(): Boolean = encoderOutputDone

    override fun setUp() {
        // Once the track is selected, stage 3 of processStep reads its samples; a sample from any
        // other selected track stops that stage without advancing.
        extractor.selectTrack(trackIndex)

        try {
            // The encoder and its EGL context are set up first, so the context is already current
            // when the decoder's TextureOutputSurface is created below.
            encoder = MediaCodec.createEncoderByType(outputFormat.getString(MediaFormat.KEY_MIME)!!)
            val enc = encoder
            if (enc != null) {
                enc.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                // MediaCodec requires the input surface to be created between configure and start;
                // frames then enter the encoder by drawing into it, not through input buffers.
                val surface = enc.createInputSurface()

                val core = EglCore(surface)
                // Binding the context to the encoder surface on this thread makes the drawFrame
                // and eglSwapBuffers calls in processStep target the encoder, so processStep must
                // run on this thread.
                if (!EGL14.eglMakeCurrent(core.display, core.eglSurface, core.eglSurface, core.context)) {
                    throw RuntimeException("eglMakeCurrent failed")
                }
                eglCore = core

                enc.start()
                encoderStarted = true
                encoderBuffers = CodecBuffers(enc)
            }
        } catch (e: IOException) {
            throw IllegalStateException(e)
        }

        val inputFormat = extractor.getTrackFormat(trackIndex)
        // Rotation is cleared before configuring, so the decoder does not apply the track's
        // rotation when it renders to the surface.
        if (inputFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            inputFormat.setInteger(MediaFormat.KEY_ROTATION, 0)
        }

        try {
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME)!!)
            val dec = decoder ?: return
            val renderer = TextureOutputSurface()
            surfaceRenderer = renderer
            // Decoded frames go to the renderer's Surface rather than to readable output buffers,
            // so stage 2 renders them with releaseOutputBuffer(index, true).
            dec.configure(inputFormat, renderer.mSurface, null, 0)
            dec.start()
            decoderStarted = true
            decoderBuffers = CodecBuffers(dec)
        } catch (e: IOException) {
            throw IllegalStateException(e)
        }
    }

    override fun release() {
        // EGL objects are destroyed only while the display is valid; the handles are then reset to
        // EGL_NO_* values, and the field is nulled so later calls skip this block.
        surfaceRenderer?.let { renderer ->
            if (renderer.display != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglDestroySurface(renderer.display, renderer.eglSurface)
                EGL14.eglDestroyContext(renderer.display, renderer.context)
                EGL14.eglReleaseThread()
                EGL14.eglTerminate(renderer.display)
            }
            renderer.mSurface.release()
            renderer.mSurfaceTexture.release()
            renderer.display = EGL14.EGL_NO_DISPLAY
            renderer.context = EGL14.EGL_NO_CONTEXT
            renderer.eglSurface = EGL14.EGL_NO_SURFACE
        }
        surfaceRenderer = null

        eglCore?.let { core ->
            if (core.display != EGL14.EGL_NO_DISPLAY) {
                // The context is detached from the thread before its surface and context are
                // destroyed; a failed detach throws.
                if (!EGL14.eglMakeCurrent(core.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
                    throw RuntimeException("eglMakeCurrent failed")
                }
                EGL14.eglDestroySurface(core.display, core.eglSurface)
                EGL14.eglDestroyContext(core.display, core.context)
                EGL14.eglReleaseThread()
                EGL14.eglTerminate(core.display)
            }
            core.surface.release()
            core.display = EGL14.EGL_NO_DISPLAY
            core.context = EGL14.EGL_NO_CONTEXT
            core.eglSurface = EGL14.EGL_NO_SURFACE
        }
        eglCore = null

        // Codecs are stopped only if started, then released and nulled; processStep's null checks
        // then end its stages.
        if (decoderStarted) decoder?.stop()
        decoder?.release()
        decoder = null

        if (encoderStarted) encoder?.stop()
        encoder?.release()
        encoder = null
    }

    /**
     * All dequeue timeouts are 0, so a call never waits. The result is true if any stage dequeued,
     * queued, drew or wrote something, and false when every stage would have to wait.
     */
    override fun processStep(): Boolean {
        var trackDataAdvanced = false

        // 1) 인코더 출력 드레인
        loop@ while (!encoderOutputDone) {
            if (encoder == null) break@loop
            var busy = false
            val index = encoder!!.dequeueOutputBuffer(bufferInfo, 0)
            when {
                index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    encoderBuffers = CodecBuffers(encoder!!)
                    busy = true
                }
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    // The muxer track is added once, from the encoder's actual format, so a second
                    // format change throws.
                    if (encoderFormat != null) {
                        throw RuntimeException("Video output format changed twice.")
                    }
                    val fmt = encoder!!.outputFormat
                    encoderFormat = fmt
                    muxer.addTrack(MediaMuxerWrapper.TrackType.VIDEO, fmt)
                    busy = true
                }
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    // pass
                }
                else -> {
                    // Data cannot be written before the format change, because the muxer track
                    // does not exist yet.
                    if (encoderFormat == null) {
                        throw RuntimeException("Could not determine actual output format.")
                    }
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        encoderOutputDone = true
                        // For the end-of-stream buffer, offset, size and timestamp become 0 while
                        // the flags are kept. It then goes to writeSampleData with zero length,
                        // which also sets presentationTimeUs to 0.
                        bufferInfo.set(0, 0, 0, bufferInfo.flags)
                    }
                    // Codec-config data is released without being written, because the muxer
                    // receives it through the format added above.
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        encoder!!.releaseOutputBuffer(index, false)
                        busy = true
                    } else {
                        val buf = encoderBuffers?.getOutputBuffer(index)
                        if (buf != null) {
                            muxer.writeSampleData(MediaMuxerWrapper.TrackType.VIDEO, buf, bufferInfo)
                            presentationTimeUs = bufferInfo.presentationTimeUs
                            encoder!!.releaseOutputBuffer(index, false)
                            busy = true
                        }
                    }
                }
            }
            if (busy) trackDataAdvanced = true
            else break
        }

        // 2) 디코더→인코더 드레인
        loop@ while (!encoderInputDone) {
            if (decoder == null || encoder == null ||
                eglCore == null || surfaceRenderer == null
            ) break@loop

            var busy = false
            val index = decoder!!.dequeueOutputBuffer(bufferInfo, 0)
            when {
                // Output goes to a surface, so buffer and format changes need no handling; marking
                // busy just retries the dequeue.
                index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> busy = true
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> busy = true
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    // pass
                }
                else -> {
                    // EOS 처리
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 ||
                        bufferInfo.presentationTimeUs > endTimeUs
                    ) {
                        encoder!!.signalEndOfInputStream()
                        encoderInputDone = true
                        bufferInfo.size = 0
                    }

                    // 렌더링
                    val renderFlag = bufferInfo.size > 0 && bufferInfo.presentationTimeUs >= startTimeUs
                    decoder!!.releaseOutputBuffer(index, renderFlag)
                    if (renderFlag) {
                        // The frame released with render true reaches the renderer's
                        // SurfaceTexture and is then drawn into the current encoder surface.
                        surfaceRenderer!!.apply {
                            awaitNewImage()
                            mTextureRender.drawFrame(mSurfaceTexture)
                        }
                        // EGL takes nanoseconds, so 1_500_000 µs becomes 1_500_000_000 ns, which
                        // the encoder uses as that frame's timestamp.
                        val ns = bufferInfo.presentationTimeUs * 1000
                        EGLExt.eglPresentationTimeANDROID(
                            eglCore!!.display,
                            eglCore!!.eglSurface,
                            ns
                        )
                        // Swapping submits the drawn frame to the encoder's input surface.
                        EGL14.eglSwapBuffers(eglCore!!.display, eglCore!!.eglSurface)
                    }
                    // 프레임 하나를 처리하면 이 루프를 끝낸다
                    trackDataAdvanced = true
                }
            }
            if (busy) trackDataAdvanced = true
            else break
        }

        // 3) 추출기→디코더 공급
        loop@ while (!decoderInputDone) {
            var busy = false
            val track = extractor.sampleTrackIndex
            // A negative track index means the extractor has no samples left, so an empty
            // end-of-stream buffer is queued instead of data.
            if (track < 0 || track == trackIndex) {
                if (decoder == null || decoderBuffers == null) {
                    busy = true
                } else {
                    val index = decoder!!.dequeueInputBuffer(0)
                    if (index >= 0) {
                        if (track < 0) {
                            decoderInputDone = true
                            decoder!!.queueInputBuffer(
                                index, 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            )
                        } else {
                            val buf = decoderBuffers!!.getInputBuffer(index)!!
                            val size = extractor.readSampleData(buf, 0)
                            var flags = 0
                            // The extractor's sync flag is carried over as the codec key-frame
                            // flag.
                            if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) {
                                flags = flags or MediaCodec.BUFFER_FLAG_KEY_FRAME
                            }
                            val pts = extractor.sampleTime
                            decoder!!.queueInputBuffer(index, 0, size, pts, flags)
                            // Advancing after the queue makes sampleTrackIndex report the next
                            // sample, or -1 at the end, on the next pass.
                            extractor.advance()
                            busy = true
                        }
                    }
                }
            }
            if (busy) trackDataAdvanced = true
            else break
        }

        return trackDataAdvanced
    }
}
