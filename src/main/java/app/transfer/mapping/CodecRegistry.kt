/*
 * Lists the device's encoders once, through a lazily built singleton, and indexes them by
 * supported MIME type. The set of types an encoder supports then backs a check that a media file
 * can be re-encoded. That check first opens the file with MediaExtractor and confirms that each
 * audio and video track has an encoder type. It then opens the file with MediaMetadataRetriever
 * and confirms a positive frame size and a decodable first frame.
 */
package app.transfer.mapping

import android.graphics.Bitmap
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Build
import android.util.Log
import app.util2.Logger

class CodecRegistry {
    companion object {
        val instance: CodecRegistry
            get() = Holder.instance
    }

    /**
     * Maps each MIME type to every encoder that lists it, so a codec with several types appears
     * under each of them.
     */
    val codecsByType = HashMap<String, ArrayList<MediaCodecInfo>>()
    val encoderTypes: HashSet<String>

    private constructor() {
        // REGULAR_CODECS leaves out codecs meant only for tunneled or secure playback.
        val codecInfos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        } else {
            @Suppress("DEPRECATION")
            Array(MediaCodecList.getCodecCount()) {
                MediaCodecList.getCodecInfoAt(it)
            }
        }
        // Decoders are dropped here, so both encoderTypes and codecsByType describe encoding
        // ability only.
        val encoderCodecInfos = codecInfos.filter { it.isEncoder }
        encoderTypes = encoderCodecInfos.flatMap { it.supportedTypes.toList() }.toHashSet()
        encoderCodecInfos.forEach { codecInfo ->
            codecInfo.supportedTypes.forEach { type ->
                codecsByType.getOrPut(type) { ArrayList() }.add(codecInfo)
            }
        }
    }

    /**
     * Returns false in these cases: no tracks, an audio or video track with no matching encoder
     * type, an exception during extraction, a missing or non-positive width or height, dimension
     * text that is not an integer, or no frame at time 0. Tracks that are neither audio nor video
     * are ignored. Exceptions other than NumberFormatException in the retriever step are not
     * caught in this method.
     */
    fun isValidMediaFile(filePath: String): Boolean {
        val extractor = MediaExtractor()
        var format: MediaFormat
        var mime: String
        try {
            extractor.setDataSource(filePath)
            val trackCount = extractor.trackCount
            if (trackCount == 0) {
                return false
            }
            // Every video and audio track must use a type that an encoder on this device supports.
            for (trackNo in 0 until trackCount) {
                format = extractor.getTrackFormat(trackNo)
                // The !! turns a track without a MIME string into an exception, which the catch
                // below reports as false.
                mime = format.getString(MediaFormat.KEY_MIME)!!
                if (mime.startsWith("video/")) {
                    if (!isSupportedMimeType(mime)) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("CloudVideoTransfer", "[checkVideoFormat] invalid format : $mime")
                        }
                        return false
                    }
                } else if (mime.startsWith("audio/")) {
                    if (!isSupportedMimeType(mime)) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("CloudVideoTransfer", "[checkVideoFormat] invalid format : $mime")
                        }
                        return false
                    }
                }
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("CloudVideoTransfer", "[checkVideoFormat]", e)
            }
            return false
        } finally {
            // This runs on every exit from the try, including the early false returns inside the
            // loop, so the extractor is always released.
            extractor.release()
        }

        // The file also needs a positive frame size and a decodable first frame.
        val retriever = MediaMetadataRetriever()
        var bitmapFrame: Bitmap? = null
        try {
            retriever.setDataSource(filePath)
            // A missing key, as with a file that has no video, becomes -1 and fails the size test.
            // Text that is not an integer throws NumberFormatException, which is caught below.
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: -1
            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: -1
            if (width <= 0 || height <= 0) {
                return false
            }
            // Asks for the frame at 0 microseconds; a null result means no frame could be decoded,
            // so the file is rejected.
            bitmapFrame = retriever.getFrameAtTime(0)
            if (bitmapFrame == null) {
                return false
            }
        } catch (e: NumberFormatException) {
            return false
        } finally {
            retriever.release()
        }
        return true
    }

    /**
     * This is an exact string match, so a type written with different case or extra parameters
     * counts as unsupported.
     */
    fun isSupportedMimeType(mimeType: String): Boolean {
        return encoderTypes.contains(mimeType)
    }

    /**
     * Holder is only initialized when instance is first read, so the codec list is built once,
     * lazily, under the JVM's class-initialization locking.
     */
    object Holder {
        val instance = CodecRegistry()
    }
}
