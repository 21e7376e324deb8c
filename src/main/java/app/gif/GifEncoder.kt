/*
 * Writes an animated GIF89a stream whose frames are encoded in parallel. Callers call writeHeader
 * first, which writes the header and stores the stream. Then they call addFrame once per frame,
 * which submits encodeFrame to a thread pool and keeps its Future. Last comes finish, which writes
 * each frame's buffered bytes in submission order and then the trailer. A semaphore caps the
 * frames in flight, so addFrame blocks when the workers fall behind. The volatile canceled flag
 * turns pending work into empty frames and an InterruptedException for the caller.
 */
package app.gif

import android.util.Log
import app.gif.edit.FrameProgressCallback
import app.util2.Logger
import com.skt.prod.lib.gifencoder.NativeLzwEncoder
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.security.InvalidParameterException
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * width and height are the logical screen; smaller frames are centered in it. loopCount is written
 * through writeShort, so only its low 16 bits are kept.
 */
class GifEncoder(
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val loopCount: Int = 0 // 0=infinite, 1+...
) {
    /**
     * ThreadPoolExecutor adds threads beyond the core size only when this 300-slot queue is full.
     * frameSemaphore keeps at most MAX_POOL_SIZE frames outstanding, so while MAX_POOL_SIZE is
     * below 300 the pool runs CORE_POOL_SIZE threads.
     */
    @JvmField val workQueue = LinkedBlockingQueue<Runnable>(300)
    @JvmField val executor = ThreadPoolExecutor(
        CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, workQueue, GifThreadFactory
    )
    /**
     * addFrame takes a permit before submitting, and the task returns it in its finally. So at
     * most MAX_POOL_SIZE frames hold their pixel arrays at once, and the caller blocks beyond
     * that.
     */
    @JvmField val frameSemaphore = Semaphore(MAX_POOL_SIZE)
    /**
     * Kept in submission order; finish relies on it to write frames in the order they were added,
     * whichever worker finishes first. The list is not synchronized, so add to it and read it from
     * one thread.
     */
    @JvmField val futures = ArrayList<Future<ByteArray>>()
    /**
     * Read on the worker thread as each task ends, so onProgress runs off the caller's thread,
     * once per frame, canceled frames included.
     */
    @JvmField var listener: EncoderListener? = null
    /**
     * Volatile so a cancel set on any thread is seen by the workers and by finish; nothing here
     * resets it.
     */
    @JvmField @Volatile var canceled = false
    /**
     * Set by writeHeader; if it is still null, finish writes nothing.
     */
    @JvmField var outputStream: OutputStream? = null
    

    init {
        if (width <= 0 || height <= 0) {
            throw InvalidParameterException("Screen width or height is 0")
        }

        if (loopCount < 0) {
            throw InvalidParameterException("Invalid loop count")
        }
    }
    
    /**
     * Writes the 13-byte header and screen descriptor, then the 19-byte loop extension, straight
     * to out. Frames are buffered until finish, so this must run before finish.
     */
    fun writeHeader(out: OutputStream) {
        outputStream = out
        
        // Header
        writeAscii(out, "GIF89a")
        
        // LSD (Logical Screen Descriptor)
        writeShort(out, width)
        writeShort(out, height)
        
        // Packed Fields
        // No global color table
        out.write(0x10)
        
        // Background color index (unused if no GCT)
        out.write(0x00)
        
        // Pixel aspect ratio (default 0)
        out.write(0x00)
        
        // NETSCAPE2.0 loop extension
        out.write(0x21) // Extension Introducer
        out.write(0xFF) // Application Extension Label
        out.write(0x0B) // Block Size
        writeAscii(out, "NETSCAPE2.0")
        out.write(0x03) // Sub-block Size
        out.write(0x01) // Loop Sub-block ID
        writeShort(out, loopCount) // Loop Count (0=infinite, or actual count)
        out.write(0x00) // Terminator
    }
    
    @Throws(InterruptedException::class, RuntimeException::class)
    fun finish() {
        // shutdown refuses new submissions but lets queued frames run. Any addFrame after this
        // point is rejected, so every frame must be added before finish.
        executor.shutdown()

        try {
            // Without writeHeader the encoded frames are discarded, and the finally still stops
            // the pool.
            val out = outputStream ?: return
            
            // get blocks until that frame is done, so the output order matches the addFrame order.
            // An exception thrown inside encodeFrame, such as the LZW encoder cast failing,
            // surfaces here as an ExecutionException.
            for (future in futures) {
                // Checked before each wait, so a cancel stops the output between frames.
                if (canceled) {
                    throw InterruptedException("Encoding canceled")
                }
                val frameData = future.get()
                // Empty arrays come from canceled tasks or from encodeFrame's size check, and they
                // are left out of the stream.
                if (frameData.isNotEmpty()) {
                    out.write(frameData)
                }
            }
            
            if (canceled) {
                throw InterruptedException("Encoding canceled")
            }
            
            // Trailer
            out.write(0x3B)
        } finally {
            // shutdownNow interrupts tasks still running when finish leaves early through a cancel
            // or an exception. After a normal pass, every future has already completed.
            executor.shutdownNow()
        }
    }
    
    @Throws(Exception::class)
    fun addFrame(pixels: IntArray,
                 width: Int,
                 height: Int,
                 quantizer: Quantizer,
                 encoder: LzwCompressor,
                 delayMillis: Int) {
        // Checked before the size test and before blocking on the semaphore, so a canceled encoder
        // never queues more work.
        if (canceled) {
            throw InterruptedException("Encoding canceled")
        }
        
        // Frames larger than the screen are rejected; a smaller frame is centered later by
        // encodeFrame.
        if (width > this.width || height > this.height) {
            throw RuntimeException("encodeFrame(), Invalid width or height [${width}]x[${height}], screen size [${this.width}]x[${this.height}]")
        }
        
        var permitHeld = false
        try {
            // Blocks while MAX_POOL_SIZE frames are in flight. An interrupt here throws before
            // permitHeld is set, so the catch gives back no permit that was never taken.
            frameSemaphore.acquire()
            permitHeld = true
            // pixels, quantizer and encoder are used later on a worker thread. Until this frame
            // completes, the caller must not change pixels or use the same quantizer for another
            // frame.
            val future = executor.submit (Callable<ByteArray> {
                try {
                    if (canceled) {
                        ByteArray(0)
                    } else {
                        encodeFrame(this, pixels, width, height, quantizer, encoder, delayMillis)
                    }
                } finally {
                    // Runs on success, cancel and exception alike, so each taken permit comes back
                    // exactly once.
                    frameSemaphore.release()
                    val currentListener = listener
                    if (currentListener != null) {
                        (currentListener as FrameProgressCallback).onProgress()
                    }
                }
            })
            // Once submitted, the task owns the permit; clearing the flag keeps the catch from
            // releasing it a second time.
            permitHeld = false
            futures.add(future)
        } catch (e: Exception) {
            // A submit failure, such as rejection after finish has shut the executor down, gives
            // the permit back, is logged and is passed on to the caller.
            if (permitHeld) {
                frameSemaphore.release()
            }
            // A failure while canceled is reported as cancellation instead of as the original
            // error.
            if (canceled) {
                throw InterruptedException("Encoding canceled")
            }
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("CloudGifEncoder", "addFameByPixels(), Failed to submit job", e)
            }
            throw e
        }
    }
    
    @Throws(IOException::class)
    fun writeAscii(out: OutputStream, text: String) {
        // OutputStream.write keeps only the low 8 bits of each char code, so only ASCII text is
        // written intact.
        for (c in text.toCharArray()) {
            out.write(c.code)
        }
    }
    
    @Throws(IOException::class)
    fun writeShort(out: OutputStream, value: Int) {
        // Little-endian, as GIF requires. For example, 300 gives 0x2C then 0x01, and bits above 16
        // are dropped.
        out.write(value and 0xff)
        out.write((value shr 8) and 0xff)
    }

    companion object {
        @JvmField val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        /**
         * With 8 processors, CORE_POOL_SIZE = max(2, min(7, 4)) = 4 and MAX_POOL_SIZE = max(8, 4)
         * = 8. With 1 processor, both are 2.
         */
        @JvmField val CORE_POOL_SIZE = max(2, min(CPU_COUNT - 1, 4))
        @JvmField val MAX_POOL_SIZE = max(CPU_COUNT, CORE_POOL_SIZE)

        // Without any global color table.
        private fun encodeFrame(
            gifEncoder: GifEncoder, 
            pixels: IntArray, 
            width: Int, 
            height: Int, 
            quantizer: Quantizer, 
            lzwEncoder: LzwCompressor, 
            delayMillis: Int): ByteArray {

            // Repeats addFrame's check; returning an empty array makes finish skip the frame
            // instead of failing.
            if (width > gifEncoder.width || height > gifEncoder.height) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("CloudGifEncoder", "encodeFrame(), Invalid width or height [${width}]x[$height], screen size [${gifEncoder.width}]x[${gifEncoder.height}]")
                }
                return ByteArray(0)
            }
            
            if (gifEncoder.canceled) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("CloudGifEncoder", "encodeFrame(), canceled")
                }
                return ByteArray(0)
            }

            // Each frame is built in its own buffer, so workers never touch the shared output
            // stream.
            val stream = ByteArrayOutputStream()
            
            // quantize must run before palette and data are read, since both describe the last
            // quantized pixels.
            quantizer.quantize(pixels)
            val palette = quantizer.palette
            // Three bytes per color, matching the GIF color-table entry size.
            val palSize = palette.size / 3
            // Smearing the bits of palSize - 1 rightward and adding 1 rounds palSize up to a power
            // of two. For example, 200 gives 199, smeared to 255, then 256, and 256 stays 256. A
            // palSize of 1 gives 1 and 0 gives 0; both are raised to 2 below.
            var m = palSize - 1
            m = m or (m ushr 1)
            m = m or (m ushr 2)
            m = m or (m ushr 4)
            m = m or (m ushr 8)
            m = m or (m ushr 16)
            m += 1

            // 1. Graphic Control Extension
            stream.write(0x21)
            stream.write(0xF9)
            stream.write(0x04)
            // Packed field: Disposal method 2 (restore to background), user input 0, transparency 0
            stream.write(0x08) 
            // The delay is written low byte first, as passed in; values above 65535 lose their
            // high bits.
            stream.write(delayMillis and 0xff)
            stream.write((delayMillis shr 8) and 0xff)
            stream.write(0x00) // Transparent color index (unused)
            stream.write(0x00) // Block terminator
            
            // 2. Image Descriptor
            stream.write(0x2C)
            // Left position (center horizontally)
            gifEncoder.writeShort(stream, (gifEncoder.width - width) / 2)
            // Top position (center vertically)
            gifEncoder.writeShort(stream, (gifEncoder.height - height) / 2)
            
            gifEncoder.writeShort(stream, width)
            gifEncoder.writeShort(stream, height)
            
            // Packed field: Has Local Color Table
            var localColorTableSize = 0
            // A GIF color table needs at least 2 entries.
            m = max(m, 2)
            // Finds the smallest n with 2^(n+1) ≥ m, which GIF stores as the table-size field. For
            // example, m = 256 gives 7, m = 16 gives 3 and m = 2 gives 0.
            while (1 shl (localColorTableSize + 1) < m) {
                localColorTableSize++
            }
            // 0x80 sets the local color table flag above the size field.
            stream.write(0x80 or localColorTableSize)
            
            // 3. Local Color Table
            stream.write(palette, 0, palette.size)
            // Pads the table up to its declared size with zero entries. For example, 200 colors
            // with m = 256 add 56 × 3 = 168 zero bytes.
            if (palSize < m) {
                val padding = ByteArray(3 * (m - palSize))
                stream.write(padding, 0, padding.size)
            }
            
            // 4. Image Data
            if (gifEncoder.canceled) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("CloudGifEncoder", "encodeFrame(), canceled")
                }
                return ByteArray(0)
            }

            val mapData = quantizer.data
            // The encoder passed to addFrame must be a NativeLzwEncoder, or this cast throws
            // ClassCastException, which reaches the caller from finish. The compressed bytes are
            // appended as they are after the color table.
            val compressed = (lzwEncoder as NativeLzwEncoder).compress(mapData)
            // A null or empty result leaves the frame with only its headers and color table.
            if (compressed != null && compressed.isNotEmpty()) {
                stream.write(compressed)
            }
            
            return stream.toByteArray()
        }
    }

}
