/*
 * Decodes the video track of a file on a background thread and turns a sampled subset of its
 * frames into Bitmaps. The frames are rendered through a GPU surface and read back one at a time
 * by a consumer. prepare must run first: it reads the track format once to check the clip range
 * and to fix the output size, how many frames to capture and how many decoded frames to skip
 * between captures. startExtraction or rewind then starts a thread that runs decodeFrames, which
 * sets up the decoder and hands the loop to pumpFrames. Frames go into a bounded queue read by
 * takeFrame, and shared run state is guarded by lock.
 */
package app.transfer.mapping;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import app.util2.Logger;

/**
 *  A tool for extract frames from media file, support GPU-base render and hardware decoding.
 */
public class FrameExtractor {

    /**
     * Sentinel that is enqueued after the last frame of a run that ends normally or fails;
     * consumers of takeFrame should compare against it by identity.
     */
    public static final Bitmap EMPTY_FRAME = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
    /**
     * Holds at most 10 frames, so pumpFrames blocks in put until the consumer takes frames; a
     * consumer that stops reading stalls decoding rather than growing memory.
     */
    public final BlockingQueue<Bitmap> frameQueue = new LinkedBlockingDeque<>(10);
    /**
     * Monitor for extracting, extractThread, listener and restartPending; since Java monitors are
     * reentrant, methods holding it can call each other.
     */
    public final Object lock = new Object();
    public FrameListener listener = null;
    /**
     * Set true by startExtraction and cleared only in onExtractionFinished by the thread that is
     * still current, so it stays true while a stopped thread winds down.
     */
    public boolean extracting = false;
    public Thread extractThread = null;
    public File file = null;
    public long startMs = 0;
    public long endMs = 0;
    public int frameCount = 0;
    /**
     * Clip length split into frameCount + 1 equal gaps, filled in by prepare.
     */
    public long frameStepMs = 0;
    /**
     * Number of rendered frames passed over between two saved frames; pumpFrames saves one out of
     * every frameSkip + 1 frames.
     */
    public int frameSkip = 0;
    public int width = 0;
    public int height = 0;
    public int expectedHeight = 0;
    public int expectedWidth = 0;
    /**
     * Passed to FileBundle; prepare only sets it when it infers a 90 degree rotation from
     * expectedWidth and expectedHeight.
     */
    public int rotation = 0;
    public boolean restartPending = false;

    /**
     * Builds a fresh extractor from the same file, range and expected size by running prepare
     * again; thread, queue and listener state are not carried over.
     */
    public static FrameExtractor copy(FrameExtractor other) throws IOException {
        FrameExtractor result = new FrameExtractor();
        result.prepare(other.file, other.startMs, other.endMs, other.expectedHeight, other.expectedWidth);
        return result;
    }

    /**
     * When no run is active, the listener is notified at once and not stored. Otherwise it is
     * stored and the run is stopped, so it is called from onExtractionFinished once the worker
     * thread exits.
     */
    public void setListener(FrameListener listener) {
        synchronized (lock) {
            if (!extracting) {
                if (listener != null) {
                    listener.onFinished();
                }
                return;
            }
            this.listener = listener;
            stopExtraction();
        }
    }

    /**
     * Must be called before decodeFrames; throws if the file can't be read, has no video track, or
     * if the range isn't 0 <= startMs < endMs with endMs inside the track duration.
     */
    public void prepare(File file, long startMs, long endMs, int expectedHeight, int expectedWidth) throws IOException {
        this.file = file;
        this.startMs = startMs;
        this.endMs = endMs;
        this.expectedHeight = expectedHeight;
        this.expectedWidth = expectedWidth;

        if (!this.file.canRead()) {
            throw new FileNotFoundException("Unable to read " + this.file);
        }

        MediaExtractor tempExtractor = null;
        try {
            // A temporary extractor is enough here because only the track format is read; the
            // finally block releases it on every path, including the validation throws.
            tempExtractor = new MediaExtractor();
            tempExtractor.setDataSource(this.file.toString());
            int trackIndex = findVideoTrack(tempExtractor);

            if (trackIndex < 0) {
                throw new RuntimeException("No video track found in " + this.file);
            }

            tempExtractor.selectTrack(trackIndex);
            MediaFormat format = tempExtractor.getTrackFormat(trackIndex);
            int frameRate;
            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            } else {
                // Falls back to 30 frames per second when the container gives no frame rate.
                frameRate = 30;
            }
            long durationUs = format.getLong(MediaFormat.KEY_DURATION);

            if (this.startMs < 0 || this.endMs < 0 || this.startMs >= this.endMs || this.endMs * 1000 > durationUs) {
                throw new InvalidParameterException(String.format(Locale.US, "Invalid parameters [%d %d %d]", this.startMs, this.endMs, durationUs));
            }

            float clipLengthMs = this.endMs - this.startMs;
            // Aims for five captured frames per second of clip, clamped to 1..MAX_KEY_FRAMES; a
            // 10000 ms clip gives 50.
            int expectedFrameCount = (int) (clipLengthMs * 5.f / 1000);
            expectedFrameCount = Math.min(MAX_KEY_FRAMES, expectedFrameCount);
            expectedFrameCount = Math.max(1, expectedFrameCount);
            // Despite the name, this is clip length times frame rate, in ms times frames per
            // second; dividing by 1000 gives the number of frames in the clip.
            float frameInterval = clipLengthMs * frameRate;

            // Frames in the clip per captured frame: for 10000 ms at 30 fps, 300000 / 50 / 1000 =
            // 6, so one frame in seven is saved.
            frameSkip = (int) Math.max(0, frameInterval / expectedFrameCount / 1000);

            int inputWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            int inputHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

            int degrees = 0;
            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                degrees = format.getInteger(MediaFormat.KEY_ROTATION);
            } else if ((expectedHeight > 0 && expectedWidth > 0) && (expectedHeight == inputHeight && expectedWidth == inputWidth)) {
                degrees = 90;
                rotation = -degrees;
            }

            // For quarter turns the displayed width and height are the coded height and width, so
            // they are swapped before scaling.
            if (degrees == 90 || degrees == 270) {
                inputWidth = format.getInteger(MediaFormat.KEY_HEIGHT);
                inputHeight = format.getInteger(MediaFormat.KEY_WIDTH);
            }

            float w_scale = inputWidth > MAX_IMAGE_LONG_EDGE ? (float) MAX_IMAGE_LONG_EDGE / inputWidth : 1.f;
            float h_scale = inputHeight > MAX_IMAGE_LONG_EDGE ? (float) MAX_IMAGE_LONG_EDGE / inputHeight : 1.f;
            // Uses the smaller factor so both edges end up within MAX_IMAGE_LONG_EDGE: 1920x1080
            // scales by 500/1920 to 500x281.
            float scale = Math.min(w_scale, h_scale);
            width = (int) (inputWidth * scale);
            height = (int) (inputHeight * scale);

            // Rounds each edge down to an even number, so 281 becomes 280.
            width = width / 2 * 2;
            height = height / 2 * 2;

            // With frameSkip 0 (fewer frames in the clip than wanted), every frame in the clip is
            // captured, at least one; otherwise expectedFrameCount frames are captured.
            frameCount = frameSkip == 0 ? Math.max(1, (int) (frameInterval / 1000)) : expectedFrameCount;
            frameStepMs = (long) (clipLengthMs / (frameCount + 1));
        } finally {
            if (tempExtractor != null) {
                tempExtractor.release();
            }
        }
    }

    /**
     * Returns the first track whose MIME type starts with "video/", or -1 if none exists.
     */
    public static int findVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * If a run is active, it is not restarted here; the pending flag makes onExtractionFinished
     * start a new run once the stopped thread exits.
     */
    public void rewind() throws Exception {
        synchronized (lock) {
            if (!extracting) {
                startExtraction();
            }
            else {
                restartPending = true;
                stopExtraction();
            }
        }
    }

    /**
     * Only interrupts the worker and drops queued frames. The extracting flag stays set until that
     * thread reaches onExtractionFinished, and nulling extractThread lets that thread pass the
     * check there.
     */
    public final void stopExtraction() {
        synchronized (lock) {
            if (!extracting) {
                return;
            }

            if (extractThread != null) {
                extractThread.interrupt();
                extractThread = null;
            }
            frameQueue.clear();
        }
    }

    public void startExtraction() throws Exception {
        synchronized (lock) {
            // Stops any running worker first, so only one thread is current at a time.
            stopExtraction();
            extracting = true;
            extractThread = new Thread(() -> {
                try {
                    synchronized (lock) {
                        // The flag is also set by the caller before the thread starts.
                        extracting = true;
                    }
                    decodeFrames();
                } catch (Exception e) {
                    // Interruption is logged here too, but no sentinel is queued then, since the
                    // run was cancelled and the queue was cleared.
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error(TAG, "extractFrames(), Failed to extract frames", e);
                    }
                    if (!(e instanceof InterruptedException) && !Thread.currentThread().isInterrupted()) {
                        frameQueue.offer(EMPTY_FRAME);
                    }
                } finally {
                    // Runs on every exit path of the worker thread, including cancellation and
                    // decoder errors.
                    onExtractionFinished();
                }
            }, TAG);
            extractThread.start();
        }
    }

    /**
     * Runs on the worker thread. The finally block releases the surface, decoder and extractor in
     * that order, whether pumpFrames finishes, returns on interrupt or throws.
     */
    public final void decodeFrames() throws Exception {
        if (this.file == null || this.startMs < 0 || this.endMs < 0) {
            throw new RuntimeException("Call initialize");
        }

        MediaExtractor extractor = null;
        FileBundle fileBundle = null;
        MediaCodec videoDecoder = null;
        try {

            extractor = new MediaExtractor();
            extractor.setDataSource(this.file.toString());
            int trackIndex = findVideoTrack(extractor);
            if (trackIndex < 0) {
                throw new RuntimeException("No video track found in " + this.file);
            }

            extractor.selectTrack(trackIndex);

            MediaFormat format = extractor.getTrackFormat(trackIndex);
            fileBundle = new FileBundle(width, height, rotation);
            videoDecoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // The decoder writes to the FileBundle surface instead of byte buffers, so frames
            // reach pumpFrames only through that surface.
            videoDecoder.configure(format, fileBundle.getSurface(), null, 0);
            videoDecoder.start();

            // Seeks to the sync frame nearest startMs, since decoding has to begin on a key frame;
            // decoding then runs until end of stream or until enough frames are saved, not until
            // endMs.
            extractor.seekTo(this.startMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);


            // Drops any frames left from an earlier run before the new run starts adding its own.
            frameQueue.clear();
            pumpFrames(extractor, trackIndex, videoDecoder, fileBundle, frameCount, frameSkip);

        } finally {
            if (fileBundle != null) {
                fileBundle.release();
            }
            if (videoDecoder != null) {
                videoDecoder.stop();
                videoDecoder.release();
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Alternates feeding one input sample and polling one output buffer, each with a 10 ms
     * timeout. It stops on output end of stream or once expectedFrameCount frames are queued, and
     * then queues EMPTY_FRAME; returns on interrupt skip the sentinel.
     */
    public final void pumpFrames(MediaExtractor extractor, int trackIndex, MediaCodec decoder, FileBundle outputSurface, int expectedFrameCount, int saveInterval) throws Exception {
        final int TIMEOUT_USEC = 10000;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int decodeCount = 0;
        int savedCount = 0;
        // Counts rendered frames since the last save; a frame is saved only when it is 0.
        int waitingForSave = 0;

        boolean outputDone = false;
        boolean inputDone = false;
        // Checked once per pass because a pending interrupt must end the loop even when the codec
        // keeps returning no buffers.
        while (!outputDone && savedCount < expectedFrameCount) {
            if (Thread.currentThread().isInterrupted()) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info(TAG, "doExtract(), canceled");
                }
                return;
            }

            // Feed more data to the decoder.
            if (!inputDone) {
                int inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuf;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        inputBuf = decoder.getInputBuffer(inputBufIndex);
                    } else {
                        inputBuf = decoder.getInputBuffers()[inputBufIndex];
                    }
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    if (chunkSize < 0) {
                        // End of stream -- send empty frame with EOS flag set.
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        if (extractor.getSampleTrackIndex() != trackIndex) {
                            if (Logger.isLoggable(Log.WARN)) {
                                Logger.warn(TAG, "WEIRD: got sample from track " + extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                            }
                        }
                        long presentationTimeUs = extractor.getSampleTime();
                        decoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTimeUs, 0);
                        extractor.advance();
                    }
                }
            }

            if (Thread.currentThread().isInterrupted()) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info(TAG, "doExtract(), canceled");
                }

                return;
            }

            int decoderStatus = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
            if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // No output available yet.
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Not important for us, since we're using Surface.
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The new format is fetched but not used, since output size comes from prepare.
                decoder.getOutputFormat();
            } else if (decoderStatus < 0) {
                // Any other negative status is unexpected and aborts the run, which makes the
                // worker queue EMPTY_FRAME.
                throw new IOException("unexpected result from decoder.dequeueOutputBuffer: " +
                        decoderStatus);
            } else { // decoderStatus >= 0
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputDone = true;
                }

                // As soon as we call releaseOutputBuffer, the buffer will be forwarded
                // to SurfaceTexture to convert to a texture.  The API doesn't guarantee
                // that the texture will be available before the call returns, so we
                // need to wait for the onFrameAvailable callback to fire.
                boolean doRender = (info.size != 0) || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1);
                decoder.releaseOutputBuffer(decoderStatus, doRender);
                if (doRender) {

                    boolean doSave = waitingForSave == 0;

                    if (doSave && savedCount < expectedFrameCount) {

                        try {
                            // This waits for the image and renders it after it arrives.
                            outputSurface.awaitNewImage();
                        } catch (InterruptedException ie) {
                            // We were interrupted, just stop and don't save this frame
                            if (Logger.isLoggable(Log.INFO)) {
                                Logger.info(TAG, "Interrupted when waiting to draw frame");
                            }
                            return;
                        } catch (RuntimeException e) {
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.error(TAG, "Failed to wait buffer available");
                            }
                            // Skips the counter updates below, so waitingForSave stays 0 and the
                            // next rendered frame is tried in place of this one.
                            continue;
                        }

                        // Latch the data.
                        outputSurface.textureRender.drawFrame(outputSurface.surfaceTexture);


                        Bitmap bitmap = null;
                        try {
                            // Read the rendered frame back from GL into a bitmap.
                            ByteBuffer pixelBuf = outputSurface.pixelBuf;
                            // The buffer is rewound before the GL read and again after the copy,
                            // so both calls work from position 0 on every frame.
                            pixelBuf.rewind();
                            GLES20.glReadPixels(0, 0, outputSurface.width, outputSurface.height,
                                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, outputSurface.pixelBuf);
                            // glReadPixels gives RGBA bytes, which is the byte order ARGB_8888
                            // uses in memory, so the buffer is copied without conversion.
                            bitmap = Bitmap.createBitmap(outputSurface.width, outputSurface.height, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(outputSurface.pixelBuf);
                            outputSurface.pixelBuf.rewind();
                        } catch (OutOfMemoryError e) {
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.error("CodecOutputSurface", "saveBitmap(), Out of memory error occurred", e);
                            }
                            // Pauses for a second after running out of memory before going on, and
                            // treats the frame as not saved.
                            Thread.sleep(1000);
                            bitmap = null;
                        }

                        if (bitmap == null) {
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.error(TAG, "Failed to save bitmap");
                            }
                            // Offsets the increment below, so after a failed save waitingForSave
                            // is still 0 and the next rendered frame is saved in its place.
                            --waitingForSave;
                        } else {
                            if (Thread.currentThread().isInterrupted()) {
                                if (Logger.isLoggable(Log.INFO)) {
                                    Logger.info(TAG, "doExtract(), canceled");
                                }

                                return;
                            }
                            // Blocks while the queue already holds 10 frames.
                            frameQueue.put(bitmap);
                            ++savedCount;
                        }
                    }

                    ++decodeCount;
                    ++waitingForSave;

                    // With saveInterval 6, the counter runs 1..6 after a save and resets to 0 on
                    // the seventh frame, so that frame is saved next.
                    if (waitingForSave > saveInterval) {
                        waitingForSave = 0;
                    }
                }
            }
        }

        // Only reached when the loop ends normally; it also blocks if the queue is full.
        frameQueue.put(EMPTY_FRAME);

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "decode frame count is " + decodeCount + " , captured frame count is " + savedCount);
        }
    }

    /**
     * Blocks until a frame or EMPTY_FRAME arrives; after a cancelled run no sentinel comes, so
     * callers can wait forever.
     */
    public Bitmap takeFrame() throws InterruptedException {
        return frameQueue.take();
    }

    /**
     * A thread that has been replaced by a newer run returns here without touching state. A thread
     * that was stopped (extractThread nulled) or is still current clears extracting, notifies the
     * listener and honours a pending rewind.
     */
    public final void onExtractionFinished() {
        synchronized (lock) {
            if (extractThread != null && extractThread != Thread.currentThread()) {
                return;
            }
            extracting = false;

            if (listener != null) {
                listener.onFinished();
            }

            if (restartPending) {
                try {
                    // Called while still holding lock on the finishing thread; the new worker
                    // blocks on lock at start until this method returns.
                    startExtraction();
                } catch (Exception e) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error(TAG, "finishedExtractFrames(), failed to rewind", e);
                    }
                }
            }
            // Cleared after the restart attempt, so a failed restart is not retried on the next
            // finish.
            restartPending = false;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public interface FrameListener {
        void onFinished();
    }

    private static final String TAG = "CloudVideoExtractor";
    /**
     * Upper bound on frames captured per clip.
     */
    private static final int MAX_KEY_FRAMES = 300;
    /**
     * Upper bound, in pixels, on each edge of a captured frame.
     */
    private static final int MAX_IMAGE_LONG_EDGE = 500;
}
