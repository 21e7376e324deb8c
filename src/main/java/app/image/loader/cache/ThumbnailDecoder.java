/*
 * Decodes thumbnails from the MediaStore, local image files, video frames, embedded audio art and
 * EXIF data, each aimed at a target pixel count `size`. Most paths first read only the bounds,
 * then decode. applySampleSize turns the bounds and the target into a power-of-two inSampleSize
 * plus a density ratio that scales the rest of the way. Embedded audio pictures are memoised by
 * path in a weakly referenced map guarded by its own lock. Failures are logged and turned into
 * null returns.
 */
package app.image.loader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;

import app.log.LogHelper;
import app.util.FileType;
import app.util.Utilities;
import e.a.a.a.c.bitmap.BitmapUtils;
import app.util2.CommonUtils;
import app.util2.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ThumbnailDecoder {
    /**
     * Values are weak references, so the GC may drop cached picture bytes at any time. The map is
     * only touched while holding its own monitor.
     */
    public static final HashMap<String, WeakReference<byte[]>> thumbnailCache = new HashMap<>();

    /**
     * Chooses the smallest MediaStore thumbnail that still has more than `size` pixels. MICRO_KIND
     * (3) is tried while size fits 96x96, then MINI_KIND (1) while it fits 512x384. A negative id,
     * a size of 0 or less, or a size above 196608 returns null.
     */
    public static Bitmap getMediaStoreThumbnail(long id, int size, Bitmap.Config preferredConfig) {
        if (id < 0) {
            return null;
        }
        Bitmap bitmap = null;
        Context appContext = CloudApplication.getInstance();
        try {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;
            if (preferredConfig != null) {
                decodeOptions.inPreferredConfig = preferredConfig;
            }
            if (size <= 9216) {
                decodeOptions.inJustDecodeBounds = true;
                // The bounds pass fills outWidth and outHeight without allocating pixels, so the
                // size check can run before the real decode.
                MediaStore.Images.Thumbnails.getThumbnail(appContext.getContentResolver(), id, 3, decodeOptions);
                decodeOptions.inJustDecodeBounds = false;
                if (size > 0 && size < decodeOptions.outWidth * decodeOptions.outHeight) {
                    Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(appContext.getContentResolver(), id, 3, decodeOptions);
                    // If the micro decode fails, the method falls through to the mini kind instead
                    // of returning null.
                    if (thumb != null) {
                        return thumb;
                    }
                    bitmap = thumb;
                }
            }
            if (size <= 196608) {
                decodeOptions.inJustDecodeBounds = true;
                MediaStore.Images.Thumbnails.getThumbnail(appContext.getContentResolver(), id, 1, decodeOptions);
                decodeOptions.inJustDecodeBounds = false;
                if (size > 0 && size < decodeOptions.outWidth * decodeOptions.outHeight) {
                    return MediaStore.Images.Thumbnails.getThumbnail(appContext.getContentResolver(), id, 1, decodeOptions);
                }
            }
            return bitmap;
        } catch (Exception | OutOfMemoryError | StackOverflowError e) {
            Throwable err = e;
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("LocalFileImageLoader", "Error while decoding bitmap from MediaStore id: " + id, err);
            }
            return null;
        }
    }

    /**
     * Reads the bounds first, so applySampleSize can size the decode. It then decodes the file and
     * stamps the result with the display density.
     */
    public static Bitmap decodeLocalFile(String filePath, int size, Bitmap.Config preferredConfig) {
        try {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = true;
            BitmapUtils.decodeFile(filePath, decodeOptions);
            applySampleSize(decodeOptions, size, preferredConfig);
            Bitmap bm = BitmapUtils.decodeFile(filePath, decodeOptions);
            if (bm != null) {
                bm.setDensity(CloudApplication.getInstance().getResources().getDisplayMetrics().densityDpi);
            }
            return bm;
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("LocalFileImageLoader", "Error while decoding bitmap from local file: " + filePath, e);
                return null;
            }
            return null;
        }
    }

    /**
     * Grabs a sync frame close to the default time. If the frame has more than `size` pixels, it
     * shrinks both sides by a whole-number ratio. For example, 1920x1080 (2,073,600 pixels) with
     * size 250,000 gives ceil(sqrt(8.29)) = 3 and a 640x360 result.
     */
    public static Bitmap getVideoThumbnail(String filePath, int size) {
        FileInputStream fis = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            fis = new FileInputStream(filePath);
            retriever.setDataSource(fis.getFD());
            Bitmap bitmap = null;
            try {
                // A throw from frame extraction is swallowed, which leaves bitmap null and ends in
                // the null return below.
                bitmap = retriever.getFrameAtTime(-1, 2);
            } catch (Throwable th) {
            }
            if (BitmapUtils.isUsable(bitmap)) {
                if (size > 0 && size < bitmap.getWidth() * bitmap.getHeight()) {
                    int ratio = Math.max((int) Math.ceil(Math.sqrt(((float) (bitmap.getWidth() * bitmap.getHeight())) / ((float) size))), 1);
                    if (ratio > 1) {
                        Bitmap thumb = BitmapUtils.createScaledBitmap(bitmap, bitmap.getWidth() / ratio, bitmap.getHeight() / ratio, true);
                        // The full-size frame is recycled once the scaled copy exists, so only the
                        // copy is returned.
                        bitmap.recycle();
                        bitmap = thumb;
                    }
                }
                return bitmap;
            }
            return null;
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("LocalFileImageLoader", "Error while retrieving video thumbnail. path: " + filePath);
            }
            return null;
        } finally {
            // The stream and retriever are released on every path, including the early returns.
            CommonUtils.closeQuietly(fis);
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    public static Bitmap getAudioThumbnail(File file, int size, Bitmap.Config preferredConfig) {
        Bitmap bitmap = null;
        String extension = FileType.extensionOf(file.getName());
        // Files with a dcf or ogg extension are skipped without reading them.
        if (extension.equals("dcf") || extension.equals("ogg")) {
            return null;
        }
        try {
            byte[] data = getEmbeddedPicture(file);
            if (data != null && data.length > 0) {
                BitmapFactory.Options cachesOptions = new BitmapFactory.Options();
                cachesOptions.inJustDecodeBounds = true;
                BitmapUtils.decodeByteArray(data, 0, data.length, cachesOptions);
                bitmap = decodeBytes(data, size, preferredConfig, cachesOptions);
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                LogHelper.logError("Error while retrieving audio thumbnail from file: ", file, "LocalFileImageLoader");
            }
        }
        return bitmap;
    }

    /**
     * Returns the embedded picture bytes for the file, or null. The lookup and the retrieval both
     * run under the map's lock, so concurrent callers are serialised. A second call for the same
     * path reuses the bytes while the weak referent survives.
     */
    public static byte[] getEmbeddedPicture(File file) throws Exception {
        synchronized (thumbnailCache) {
            String path = file.getPath();
            byte[] tmp = Utilities.getReferent(thumbnailCache.get(path));
            if (tmp != null) {
                return tmp;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileInputStream fis = null;
            byte[] data;
            try {
                fis = new FileInputStream(file);
                retriever.setDataSource(fis.getFD());
                data = retriever.getEmbeddedPicture();
            } finally {
                CommonUtils.closeQuietly(fis);
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
            // A null result is not cached, so a file without a picture is read again on every
            // call.
            if (data != null) {
                thumbnailCache.put(path, new WeakReference<>(data));
            }
            return data;
        }
    }

    /**
     * Expects decodeOptions to already hold the bounds from a prior inJustDecodeBounds pass,
     * because applySampleSize reads outWidth and outHeight.
     */
    public static Bitmap decodeBytes(byte[] data, int size, Bitmap.Config preferredConfig, BitmapFactory.Options decodeOptions) {
        int len = data.length;
        applySampleSize(decodeOptions, size, preferredConfig);
        Bitmap bm = BitmapUtils.decodeByteArray(data, 0, len, decodeOptions);
        if (bm != null) {
            bm.setDensity(CloudApplication.getInstance().getResources().getDisplayMetrics().densityDpi);
        }
        return bm;
    }

    /**
     * Adds 0.5 and truncates, which rounds half up only for non-negative x.
     */
    public static int roundHalfUp(double x) {
        return (int) (x + 0.5d);
    }

    /**
     * Maps a scale to a large density value: the factor folded into (0, 1], times the largest int.
     * A large base keeps the later integer rounding of the target density accurate. For example,
     * scale 0.5 gives about 1,073,741,824.
     */
    public static int scaleToDensity(double scale) {
        double ratio;
        if (scale <= 1.0d) {
            ratio = scale;
        } else {
            ratio = 1.0d / scale;
        }
        return (int) Math.round(ratio * 2.147483647E9d);
    }

    /**
     * For a positive size, picks the largest power-of-two inSampleSize that keeps the image above
     * size pixels. If that leaves too many pixels, it sets inDensity and inTargetDensity so their
     * ratio shrinks the rest. Example: 4000x3000 (12,000,000) with size 1,000,000 gives pixelCount
     * about 3,464,102 and quotient 3, so the sample size is 2. That leaves 3,000,000 pixels, so
     * the scale is sqrt(1/3), about 0.577, and the result is about 1155x866.
     */
    public static BitmapFactory.Options applySampleSize(BitmapFactory.Options decodeOptions, int size, Bitmap.Config preferredConfig) {
        if (size > 0) {
            float targetPixels = size;
            int pixelCount = Math.round((float) Math.sqrt(targetPixels / (decodeOptions.outWidth * decodeOptions.outHeight))
                    * decodeOptions.outWidth * decodeOptions.outHeight);
            int sampleSize = Math.max(1, Integer.highestOneBit(decodeOptions.outWidth * decodeOptions.outHeight / pixelCount));
            decodeOptions.inSampleSize = sampleSize;
            int sampledPixels = (int) Math.ceil((float) (decodeOptions.outWidth * decodeOptions.outHeight) / (sampleSize * sampleSize));
            if (sampledPixels >= size) {
                // The power-of-two sample size is not small enough; scale the rest through the densities.
                double scale = Math.sqrt(targetPixels / sampledPixels);
                int density = scaleToDensity(scale);
                double densityValue = density;
                int scaledDensity = roundHalfUp(densityValue * scale);
                double ratio = (float) scaledDensity / density;
                double scaledDensityValue = scaledDensity;
                // scale / ratio * scaledDensity works out to about scale * density. The
                // target-to-source density ratio is therefore the remaining scale.
                decodeOptions.inTargetDensity = roundHalfUp(scale / ratio * scaledDensityValue);
                decodeOptions.inDensity = scaleToDensity(scale);
            }
            int targetDensity = decodeOptions.inTargetDensity;
            int sourceDensity = decodeOptions.inDensity;
            // Density scaling is switched on only when both densities are set and differ.
            // Otherwise both are zeroed, so the decoder applies no density scaling.
            if (targetDensity > 0 && sourceDensity > 0 && targetDensity != sourceDensity) {
                decodeOptions.inScaled = true;
            } else {
                decodeOptions.inTargetDensity = 0;
                decodeOptions.inDensity = 0;
            }
        }
        decodeOptions.inJustDecodeBounds = false;
        if (preferredConfig != null) {
            decodeOptions.inPreferredConfig = preferredConfig;
        }
        // Dithering is requested only below Android N.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            decodeOptions.inDither = true;
        }
        return decodeOptions;
    }

    /**
     * Returns a bitmap from exif.getThumbnail() only when exif.hasThumbnail() holds and the bytes
     * decode to more than i pixels. Otherwise, or on any Throwable, it returns null.
     */
    public static Bitmap getExifThumbnail(androidx.exifinterface.media.ExifInterface exif, int i, Bitmap.Config c) {
        try {
            if (exif.hasThumbnail()) {
                byte[] data = exif.getThumbnail();
                if (data != null) {
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inJustDecodeBounds = true;
                    BitmapUtils.decodeByteArray(data, 0, data.length, decodeOptions);
                    if (i > 0 && i < decodeOptions.outWidth * decodeOptions.outHeight) {
                        // decodeOptions already holds the EXIF thumbnail's bounds, which
                        // decodeBytes needs to choose a sample size.
                        return decodeBytes(data, i, c, decodeOptions);
                    }
                }
            }
        } catch (Throwable t) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("LocalFileImageLoader", "Error while parsing ExifInterface", t);
            }
        }
        return null;
    }
}
