/*
 * Produces BitmapData for thumbnail sources by trying, in turn, the local file, a shared disk
 * cache, and a network download that is stored into that cache. Entry points such as
 * decodeWithFallback, decodeLocal and decodeScreenNail choose an ImageType and call decodeFromFile
 * first. decodeBySize then checks cached entries before it builds a fetch path and goes through
 * downloadToCache and decodeDownloaded. Downloads for one cache key are serialized on a per-key
 * lock kept in pendingLocks, and diskCache is built once in the static initializer. Failures come
 * back either as null or as a BitmapData carrying a DecodeError.
 */
package app.image.loader.cache;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.text.TextUtils;
import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.startup.BaseCloudApplication;
import app.content.model.MediaCategory;
import app.animation.AnimatedImageData;
import app.animation.BitmapData;
import app.animation.BitmapData.DecodeError;
import app.animation.GifImageProvider;
import app.animation.ScaledBitmapData;
import app.image.source.ThumbnailSource;
import app.api.request.OperationResult;
import app.cloud.image.ImageCacheKeys;
import app.cloud.image.ImageType;
import app.network.NetworkStatusManager;
import app.util.CloudFileUtils;
import app.util.CloudUtils;
import app.util.Utilities;
import e.a.a.a.c.bitmap.BitmapUtils;
import app.base.AppContext;
import e.a.a.b.a.device.DeviceProfile;
import app.util2.CharSequenceUtil;
import app.util2.Logger;
import app.util3.FileUtils;
import app.callback2.Listener;

import androidx.exifinterface.media.ExifInterface;
import com.skt.prod.lib.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ImageLoader {

    /**
     * Outcome of a download attempt. resultCode 0 means file is the cached image; in this class
     * every non-zero result is built with a null file.
     */
    public static class DownloadResult {
        public final File file;
        public final int resultCode;

        public DownloadResult(File f, int resultCode) {
            this.file = f;
            this.resultCode = resultCode;
        }

        @Override
        public String toString() {
            return "DownloadResult{mFile=" + this.file + ", mResultCode=" + this.resultCode + '}';
        }
    }

    /**
     * Maps a cache key to its download lock. The lock is an int[1] whose single slot counts
     * callers holding or waiting for it, and this class touches the map only inside synchronized
     * (pendingLocks).
     */
    public static final HashMap<String, Object> pendingLocks = new HashMap<>();

    /**
     * Shared disk cache for all image types, addressed by keys from ImageCacheKeys.buildTypedKey
     * over the source and the ImageType.
     */
    public static final BitmapDiskLruCache diskCache;

    /**
     * Clears the cache index first, then wipes the .image_loader_tmp directory under the files
     * dir. The static initializer uses that same directory name as the cache's parent.
     */
    public static void clearCache() throws InterruptedException {
        diskCache.clear();
        String tmpDirPath = new File(((BaseCloudApplication) AppContext.context).getFilesDir().getAbsolutePath(), ".image_loader_tmp").getPath();
        app.util2.FileUtils.clearDirectory(tmpDirPath);
    }

    /**
     * Uses the cached SCREEN_NAIL entry unless it is not usable, and only then goes through
     * decodeBySize. pixels -1 makes decodeFile do a full decode with no sampling.
     */
    public static BitmapData decodeScreenNail(ThumbnailSource thumbnailSource) throws InterruptedException {
        BitmapData data = decodeFromCache(thumbnailSource, ImageType.SCREEN_NAIL, -1, Config.ARGB_8888);
        if (!BitmapData.isUsable(data)) {
            return decodeBySize(thumbnailSource, ImageType.SCREEN_NAIL, -1, Config.ARGB_8888);
        }
        return data;
    }

    /**
     * Decodes only the source's own local file and returns null when that file is missing. Outside
     * an active session, or for a screen-nail request, it tries the EXIF thumbnail, then the
     * MediaStore thumbnail, then a per-category decode. In an active session a GIF becomes
     * AnimatedImageData and any other file goes through decodeFile. An active-session screen-nail
     * request reaches that step only after the static attempts fail.
     */
    public static BitmapData decodeFromFile(ThumbnailSource thumbnailSource, int pixels, boolean isScreenNailRequested, Config bitmapConfig) {
        BitmapData bitmapData;
        File file = thumbnailSource.getFile();
        if (file == null || !file.exists()) {
            return null;
        }
        boolean isActiveSession = Utilities.isActiveSession(thumbnailSource);
        if (!isActiveSession || isScreenNailRequested) {
            Bitmap bitmap = null;
            ExifInterface exifInfo = null;
            if (thumbnailSource.getMediaCategory() == MediaCategory.IMAGE) {
                exifInfo = CloudUtils.createExifInterface(thumbnailSource.getFile().getPath());
                if (exifInfo != null) {
                    if (isScreenNailRequested) {
                        // A screen-nail request takes the embedded EXIF thumbnail when it yields a
                        // usable bitmap, before any decode of the whole file.
                        bitmap = ThumbnailDecoder.getExifThumbnail(exifInfo, pixels, bitmapConfig);
                        if (BitmapUtils.isUsable(bitmap)) {
                            return new ScaledBitmapData(bitmap, false, exifInfo);
                        }
                    }
                }
            }
            // For an image screen-nail request, the MediaStore thumbnail is tried, looked up by
            // total size. It is skipped only for a HEIC file on a device whose deviceClass is
            // 12288.
            if ((12288 != DeviceProfile.getInstance().deviceClass || !Utilities.isHeicFile(file.getName())) && isScreenNailRequested && thumbnailSource.getMediaCategory() == MediaCategory.IMAGE) {
                bitmap = ThumbnailDecoder.getMediaStoreThumbnail(thumbnailSource.getTotalSize(), pixels, bitmapConfig);
                if (BitmapUtils.isUsable(bitmap)) {
                    return new ScaledBitmapData(bitmap, false, exifInfo);
                }
            }
            // Categories other than image, video and music leave bitmap null. The method then
            // moves on to the active-session step or returns null.
            if (thumbnailSource.getMediaCategory() == MediaCategory.IMAGE) {
                bitmap = ThumbnailDecoder.decodeLocalFile(file.getPath(), pixels, bitmapConfig);
            } else if (thumbnailSource.getMediaCategory() == MediaCategory.VIDEO) {
                bitmap = ThumbnailDecoder.getVideoThumbnail(file.getPath(), pixels);
            } else if (thumbnailSource.getMediaCategory() == MediaCategory.MUSIC) {
                bitmap = ThumbnailDecoder.getAudioThumbnail(file, pixels, bitmapConfig);
            }
            if (BitmapUtils.isUsable(bitmap)) {
                // EXIF data is only read for images, so every other category ends up in a plain
                // BitmapData.
                if (exifInfo == null) {
                    bitmapData = new BitmapData(bitmap, false);
                } else {
                    bitmapData = new ScaledBitmapData(bitmap, false, exifInfo);
                }
                return bitmapData;
            }
        }
        // Reached when the static attempts were skipped or produced nothing usable.
        if (isActiveSession) {
            Listener listener = StandardGifDecoder.fromFile(file);
            if (listener != null) {
                return new AnimatedImageData(new GifImageProvider(listener));
            }
            return decodeFile(file, pixels, bitmapConfig);
        }
        return null;
    }

    /**
     * Returns null when the source has no file, thumbnail path or local path. A local decode that
     * works is returned at once. If the local file exists and is not HEIC, a failed decode gives
     * DECODE_FAIL with no download. A missing file or a HEIC file goes on to decodeBySize, unless
     * downloads are blocked; then the local result, which may be null, is returned.
     */
    public static BitmapData decodeWithFallback(ThumbnailSource thumbnailSource, int pixels, boolean isScreenNailRequested, Config bitmapConfig) throws InterruptedException {
        if (thumbnailSource.getFile() == null && thumbnailSource.getThumbnailPath() == null && thumbnailSource.getLocalPath() == null) {
            return null;
        }
        BitmapData bitmapData = decodeFromFile(thumbnailSource, pixels, isScreenNailRequested, bitmapConfig);
        if (bitmapData != null && bitmapData.isValid()) {
            return bitmapData;
        }
        if (thumbnailSource.getFile() != null && thumbnailSource.getFile().exists() && !Utilities.isHeicFile(thumbnailSource.getFile().getName())) {
            return new BitmapData(DecodeError.DECODE_FAIL);
        }
        if (thumbnailSource.isDownloadBlocked()) {
            return bitmapData;
        }
        ImageType imageType;
        // Video always asks for THUMBNAIL. A screen-nail request picks by size: pixels 2,000,000
        // gives SCREEN_NAIL and 500,000 gives THUMBNAIL. Any other request asks for SCREEN_NAIL.
        if (thumbnailSource.getMediaCategory() == MediaCategory.VIDEO) {
            imageType = ImageType.THUMBNAIL;
        } else if (isScreenNailRequested) {
            if (pixels > 1000000) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("ImageLoader", "ScreenNail selected for big image. maxPixelCount: " + pixels);
                }
                imageType = ImageType.SCREEN_NAIL;
            } else {
                imageType = ImageType.THUMBNAIL;
            }
        } else {
            imageType = ImageType.SCREEN_NAIL;
        }
        // Encryption overrides the type chosen above. ORIGINAL is fetched through the local path
        // instead.
        boolean isEncrypt = false;
        if (thumbnailSource instanceof MediaData) {
            isEncrypt = ((MediaData) thumbnailSource).isEncrypted();
        } else if (thumbnailSource instanceof FileData) {
            isEncrypt = ((FileData) thumbnailSource).encryptedYn;
        }
        return decodeBySize(thumbnailSource, isEncrypt ? ImageType.ORIGINAL : imageType, pixels, bitmapConfig);
    }

    /**
     * Never requests a screen nail from the local file. When that file is missing, it fetches the
     * ORIGINAL through the local path, unless downloads are blocked. An existing file that fails
     * to decode gives DECODE_FAIL, even for HEIC.
     */
    public static BitmapData decodeLocal(ThumbnailSource thumbnailSource, int pixels, Config bitmapConfig) throws InterruptedException {
        if (thumbnailSource.getFile() == null && thumbnailSource.getThumbnailPath() == null && thumbnailSource.getLocalPath() == null) {
            return null;
        }
        BitmapData bitmapData = decodeFromFile(thumbnailSource, pixels, false, bitmapConfig);
        if (!BitmapData.isUsable(bitmapData)) {
            if (thumbnailSource.getFile() == null || !thumbnailSource.getFile().exists()) {
                if (thumbnailSource.isDownloadBlocked()) {
                    return bitmapData;
                }
                return decodeBySize(thumbnailSource, ImageType.ORIGINAL, pixels, bitmapConfig);
            }
            return new BitmapData(DecodeError.DECODE_FAIL);
        }
        return bitmapData;
    }

    /**
     * Prefers the cache. THUMBNAIL checks the THUMBNAIL entry and then the SCREEN_NAIL entry;
     * SCREEN_NAIL checks only its own; ORIGINAL checks neither. Any non-null cache result,
     * including an error BitmapData, is returned without downloading. Otherwise the type's fetch
     * path is used, with cacheKey as the storage slot.
     */
    public static BitmapData decodeBySize(ThumbnailSource thumbnailSource, ImageType imageType, int pixels, Config bitmapConfig) throws InterruptedException {
        String key;
        if (imageType == ImageType.THUMBNAIL) {
            BitmapData useableBitmapData = decodeFromCache(thumbnailSource, ImageType.THUMBNAIL, pixels, bitmapConfig);
            if (useableBitmapData != null) {
                return useableBitmapData;
            }
        }
        if (imageType == ImageType.THUMBNAIL || imageType == ImageType.SCREEN_NAIL) {
            BitmapData useableBitmapData = decodeFromCache(thumbnailSource, ImageType.SCREEN_NAIL, pixels, bitmapConfig);
            if (useableBitmapData != null) {
                return useableBitmapData;
            }
        }
        boolean isEncrypt = false;
        if (thumbnailSource instanceof MediaData) {
            isEncrypt = ((MediaData) thumbnailSource).isEncrypted();
        } else if (thumbnailSource instanceof FileData) {
            isEncrypt = ((FileData) thumbnailSource).encryptedYn;
        }
        // key is the remote path handed to fetch. THUMBNAIL uses the thumbnail path as is, and
        // SCREEN_NAIL appends _big, so /t/a.jpg becomes /t/a.jpg_big. ORIGINAL uses the local
        // path. An empty thumbnail path or the N/A marker returns null before any download.
        switch (imageType) {
            case THUMBNAIL:
                if (CharSequenceUtil.isEmpty(thumbnailSource.getThumbnailPath())) {
                    return null;
                }
                if ("N/A".equals(thumbnailSource.getThumbnailPath())) {
                    return null;
                }
                key = thumbnailSource.getThumbnailPath();
                break;
            case SCREEN_NAIL:
                if (CharSequenceUtil.isEmpty(thumbnailSource.getThumbnailPath())) {
                    return null;
                }
                if ("N/A".equals(thumbnailSource.getThumbnailPath())) {
                    return null;
                }
                String thumbnailPath = thumbnailSource.getThumbnailPath();
                if (TextUtils.isEmpty(thumbnailPath)) {
                    key = null;
                    break;
                } else {
                    key = thumbnailPath + "_big";
                    break;
                }
            case ORIGINAL:
                if (CharSequenceUtil.isEmpty(thumbnailSource.getLocalPath())) {
                    return null;
                }
                key = thumbnailSource.getLocalPath();
                break;
            default:
                return null;
        }
        // cacheKey only names the disk-cache slot and is built apart from key, which is what gets
        // fetched.
        String cacheKey = ImageCacheKeys.INSTANCE.buildTypedKey(thumbnailSource, imageType, null, false);
        // Encrypted sources are fetched again even when a cache entry exists. Otherwise a present
        // entry is wrapped as a result-0 DownloadResult, so both paths end in decodeDownloaded.
        return (isEncrypt || !diskCache.contains(cacheKey)) ? decodeDownloaded(downloadToCache(thumbnailSource, key, cacheKey), thumbnailSource, pixels, bitmapConfig, imageType) : decodeDownloaded(new DownloadResult(diskCache.getCachedFile(cacheKey), 0), thumbnailSource, pixels, bitmapConfig, imageType);
    }

    /**
     * The Integer.MAX_VALUE budget is positive, so decodeFile takes the sampled ThumbnailDecoder
     * path with a null config. A key that is not cached gives null.
     */
    public static BitmapData decodeFullSize(ThumbnailSource thumbnailSource) throws InterruptedException {
        return decodeFromCache(thumbnailSource, ImageType.ORIGINAL, Integer.MAX_VALUE, null);
    }

    /**
     * Moves file into the cache slot for cacheKey and registers it. If the rename fails, the file
     * stays where it was and only an error is logged.
     */
    public static void addToCache(String cacheKey, File file) throws InterruptedException {
        File dstFile = diskCache.getFileForKey(cacheKey);
        if (file.renameTo(dstFile)) {
            diskCache.putFile(dstFile);
        } else if (Logger.isLoggable(Log.ERROR)) {
            Logger.error("ImageLoader", "Failed to rename. " + file + " -> " + dstFile);
        }
    }

    /**
     * Gives null when the key is absent, and EXPIRE_CACHE when the entry is listed but its file is
     * gone. Otherwise it gives a decoded bitmap or an error BitmapData. For ORIGINAL in an active
     * session, only a GIF yields a result.
     */
    public static BitmapData decodeFromCache(ThumbnailSource thumbnailSource, ImageType imageType, int pixels, Config bitmapConfig) throws InterruptedException {
        String cacheKey = ImageCacheKeys.INSTANCE.buildTypedKey(thumbnailSource, imageType, null, false);
        if (diskCache.contains(cacheKey)) {
            File file = diskCache.getCachedFile(cacheKey);
            if (file == null) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn("ImageLoader", "Cached image does not exist. key: " + cacheKey);
                }
                return new BitmapData(DecodeError.EXPIRE_CACHE);
            } else if (imageType == ImageType.ORIGINAL && Utilities.isActiveSession(thumbnailSource)) {
                Listener listener = StandardGifDecoder.fromFile(file);
                if (listener != null) {
                    return new AnimatedImageData(new GifImageProvider(listener));
                }
            } else {
                BitmapData bitmapData2 = decodeFile(file, pixels, bitmapConfig);
                if (bitmapData2 != null && bitmapData2.isValid()) {
                    return bitmapData2;
                }
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn("ImageLoader", "Failed to get cached image from " + file);
                }
                // Keeps the decode error when decodeFile returned data. A null from decodeFile
                // becomes DECODE_FAIL.
                return new BitmapData(bitmapData2 != null ? bitmapData2.errorType : DecodeError.DECODE_FAIL);
            }
        }
        return null;
    }

    /**
     * Result code 51220 maps to INVALID_PASSWORD and 101010 maps to DEVICE_NO_SPACE. Any other
     * non-zero code, a missing file or an exception while decoding is logged and gives null. A
     * present file is tried as a GIF for ORIGINAL in an active session, and is otherwise decoded
     * through decodeFile.
     */
    public static BitmapData decodeDownloaded(DownloadResult downloadResult, ThumbnailSource thumbnailSource, int pixels, Config bitmapConfig, ImageType imageType) {
        try {
            if (downloadResult.resultCode != 0) {
                switch (downloadResult.resultCode) {
                    case 51220:
                        return new BitmapData(DecodeError.INVALID_PASSWORD);
                    case 101010:
                        return new BitmapData(DecodeError.DEVICE_NO_SPACE);
                    default:
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.info("ImageLoader", "Failed to download. downloadResult: " + downloadResult);
                            break;
                        }
                        break;
                }
            } else if (downloadResult.file == null || !downloadResult.file.exists()) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("ImageLoader", "Downloaded file does not exist. downloadResult: " + downloadResult);
                }
            } else {
                if (imageType == ImageType.ORIGINAL && Utilities.isActiveSession(thumbnailSource)) {
                    Listener listener = StandardGifDecoder.fromFile(downloadResult.file);
                    if (listener != null) {
                        return new AnimatedImageData(new GifImageProvider(listener));
                    }
                }
                BitmapData bitmapData = decodeFile(downloadResult.file, pixels, bitmapConfig);
                if (bitmapData != null) {
                    if (bitmapData.isValid()) {
                        return bitmapData;
                    }
                }
                return new BitmapData(bitmapData != null ? bitmapData.errorType : DecodeError.DECODE_FAIL);
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ImageLoader", "Failed to decode bitmap from downloaded file. downloadResult: " + downloadResult, e);
            }
        }
        return null;
    }

    /**
     * Fetches downloadPath into a temp file and moves it into the cache under cacheKey. It returns
     * 11003 when either argument is empty and 99 when the network manager's isSupported is true.
     * It returns 1 when the temp file, the fetch result, the rename or the cache insert fails. A
     * failed fetch returns the server code, and success returns 0 with the cache file.
     */
    public static DownloadResult downloadToCache(ThumbnailSource thumbnailSource, String downloadPath, String cacheKey) throws InterruptedException {
        if (TextUtils.isEmpty(cacheKey) || TextUtils.isEmpty(downloadPath)) {
            return new DownloadResult(null, 11003);
        }
        // One lock per cache key, so concurrent requests for the same image are serialized.
        Object pendingLock;
        synchronized (pendingLocks) {
            pendingLock = pendingLocks.get(cacheKey);
            if (pendingLock == null) {
                // The count rises while pendingLocks is held, so the entry cannot be removed
                // between this lookup and the wait below. Example: two callers for key K raise it
                // to 2, the first drops it to 1 when done, and the second drops it to 0 and
                // removes K.
                pendingLock = new int[1];
                pendingLocks.put(cacheKey, pendingLock);
            }
            ((int[]) pendingLock)[0]++;
        }
        // Callers that already hold this lock object stay serialized on it; the finally block below
        // drops the map entry only once the last of them is done.
        synchronized (pendingLock) {
            try {
                if (NetworkStatusManager.InstanceHolder.instance.isSupported()) {
                    return new DownloadResult(null, 99);
                }
                File temp;
                try {
                    // The temp file has an imgl_ prefix and, since the suffix is null, the default
                    // .tmp suffix, in the directory from CloudFileUtils.getOrCreateDir.
                    temp = File.createTempFile("imgl_", null, CloudFileUtils.getOrCreateDir());
                } catch (IOException e) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.info("ImageLoader", "Failed to create temp file.", e);
                    }
                    return new DownloadResult(null, 1);
                }
                try {
                    OperationResult result = thumbnailSource.fetch(downloadPath, temp.getPath());
                    if (result == null) {
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.info("ImageLoader", "Failed to download thumbnail from: " + thumbnailSource + " / " + downloadPath + " -> " + temp);
                        }
                        return new DownloadResult(null, 1);
                    }
                    if (result.result.code != 0) {
                        return new DownloadResult(null, result.result.code);
                    }
                    // File.renameTo can fail, for example across filesystems. A failed rename or
                    // putFile falls through to result code 1.
                    File cacheFile = diskCache.getFileForKey(cacheKey);
                    if (temp.renameTo(cacheFile)) {
                        try {
                            diskCache.putFile(cacheFile);
                            return new DownloadResult(cacheFile, 0);
                        } catch (Exception e3) {
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.error("ImageLoader", "Failed to put image file to cache. file: " + cacheFile, e3);
                            }
                        }
                    } else {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("ImageLoader", "Failed to rename image file. " + temp + " -> " + cacheFile);
                        }
                    }
                    return new DownloadResult(null, 1);
                } finally {
                    // After a successful rename nothing is left at temp, so this delete only
                    // removes a download left behind by a step that failed.
                    temp.delete();
                }
            } finally {
                // Being in finally, this runs on every return and exception, so the count taken
                // above is given back each time.
                synchronized (pendingLocks) {
                    if (--((int[]) pendingLock)[0] == 0) {
                        pendingLocks.remove(cacheKey);
                    }
                }
            }
        }
    }

    /**
     * pixels greater than 0 uses the sampled ThumbnailDecoder path, while 0 or less, such as the
     * -1 from decodeScreenNail, decodes the whole file. It returns null for a missing file, an
     * unusable bitmap or an exception. A usable bitmap is wrapped with EXIF data when the file has
     * any.
     */
    public static BitmapData decodeFile(File file, int pixels, Config bitmapConfig) {
        if (file != null && file.exists()) {
            Bitmap bitmap = null;
            BitmapData bitmapData2 = null;
            try {
                if (pixels > 0) {
                    bitmap = ThumbnailDecoder.decodeLocalFile(file.getPath(), pixels, bitmapConfig);
                } else {
                    bitmap = BitmapUtils.decodeFile(file.getPath(), null);
                }
                if (BitmapUtils.isUsable(bitmap)) {
                    ExifInterface exifInfo = CloudUtils.createExifInterface(file.getPath());
                    if (exifInfo == null) {
                        bitmapData2 = new BitmapData(bitmap, false);
                    } else {
                        bitmapData2 = new ScaledBitmapData(bitmap, false, exifInfo);
                    }
                }
            } catch (Exception e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("ImageLoader", "Failed to decode bitmap from file: " + file, e);
                }
            }
            return bitmapData2;
        } else if (!Logger.isLoggable(Log.INFO)) {
            return null;
        } else {
            Logger.info("ImageLoader", "Cannot get bitmap. Invalid file: " + file);
            return null;
        }
    }

    static {
        // The cache lives at filesDir/.image_loader_tmp/.image_loader_cache. Only the parent
        // directory is ensured here; the cache directory itself is passed to BitmapDiskLruCache.
        String cacheDir = CloudApplication.getInstance().getFilesDir().getAbsolutePath();
        File tmpDir = new File(cacheDir, ".image_loader_tmp");
        FileUtils.ensureDirectory(tmpDir);
        File diskCacheDir = new File(tmpDir.getPath(), ".image_loader_cache");
        diskCache = new BitmapDiskLruCache(diskCacheDir, 52428800L);
    }
}
