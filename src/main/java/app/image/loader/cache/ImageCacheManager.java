package app.image.loader.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.exifinterface.media.ExifInterface;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.MediaData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.animation.BitmapData;
import app.animation.NetworkThumbnailProvider;
import app.animation.ScaledBitmapData;
import app.cache.listener.CacheListener;
import app.cloud.image.ImageCacheKeys;
import app.cloud.image.ImageType;
import app.cloud.network.NetworkType;
import app.filter2.FilterFactory;
import app.image.source.ImageMetadataSource;
import app.image.source.ThumbnailSource;
import app.util2.CommonUtils;
import app.util3.FileUtils;

/**
 * Front of the image caches: a memory LRU of decoded bitmaps (keyed by strings built here or by
 * ImageCacheKeys), weakly held screen nails, tiny "nano" previews, and two disk caches (the
 * decoder's, ImageLoader.diskCache, and a thumbnail cache of its own). Misses are decoded through
 * ImageLoader. Clearing user data (onUpdate) empties all of them.
 */
public class ImageCacheManager implements CacheListener {

    public static final int THUMBNAIL_SMALL = 192;
    public static final int THUMBNAIL_LARGE = 512;
    /** Edge in pixels of the nano previews kept for sources with a pending load. */
    public static final int NANO_SIZE = 64;

    /** The loader itself, for callers that read it as a field. */
    public static final ImageCacheManager instance = new ImageCacheManager();

    public static class Holder {
        public static final ImageCacheManager INSTANCE = ImageCacheManager.instance;
    }

    /** Memory LRU of decoded bitmaps, sized by their byte counts. */
    public static class MemoryCache {
        public final LruCache<String, BitmapData> lru;

        public MemoryCache(int maxBytes) {
            this.lru = new LruCache<String, BitmapData>(maxBytes) {
                @Override
                protected int sizeOf(String key, BitmapData value) {
                    return Math.max(1, value.byteCount);
                }
            };
        }

        public BitmapData get(String key) {
            if (key == null) {
                return null;
            }
            BitmapData data = lru.get(key);
            if (data != null && !data.isValid()) {
                lru.remove(key);
                return null;
            }
            return data;
        }

        public void put(String key, BitmapData data) {
            if (key != null && BitmapData.isUsable(data)) {
                lru.put(key, data);
            }
        }

        public void remove(String key) {
            if (key != null) {
                lru.remove(key);
            }
        }

        public void clear() {
            lru.evictAll();
        }

        public void trim() {
            lru.trimToSize(lru.maxSize() / 2);
        }
    }

    /** Access to the shared memory cache under the name some callers use. */
    public static class cache {
        public static final MemoryCache memoryCache = Holder.INSTANCE.bitmapCache;
    }

    public static class CacheHolder {
        public static final MemoryCache instance = Holder.INSTANCE.bitmapCache;
    }

    /** Size figures of the thumbnails and the shared memory cache. */
    public static class ThumbnailKeys {
        public static final ThumbnailKeys instance = new ThumbnailKeys();
        public static final MemoryCache cache = Holder.INSTANCE.bitmapCache;

        /** Edge of the square decoded for list thumbnails; times targetSize gives the pixel count. */
        public final int ratio = THUMBNAIL_LARGE;
    }

    /** The disk cache of encoded thumbnails (with their EXIF), separate from the decoder's. */
    public static class Thumbnails {
        public static final Thumbnails INSTANCE = new Thumbnails();

        public final BitmapDiskLruCache disk;
        public final DiskImages thumbnailCache;

        public Thumbnails() {
            File tmpDir = new File(CloudApplication.getInstance().getFilesDir().getAbsolutePath(), ".image_loader_tmp");
            FileUtils.ensureDirectory(tmpDir);
            // 20 MiB for encoded thumbnails
            this.disk = new BitmapDiskLruCache(new File(tmpDir.getPath(), ".thumbnail_cache"), 20L * 1024 * 1024);
            this.thumbnailCache = new DiskImages(disk);
        }

        public DiskImages getThumbnailCache() {
            return thumbnailCache;
        }

        public boolean put(String key, Bitmap bitmap, ExifInterface exif, int quality) {
            return key != null && bitmap != null && disk.saveBitmap(key, bitmap, exif, quality);
        }

        /** Decoded thumbnails held in memory, by key. */
        public static class ThumbnailKeys {
            public static BitmapData get(String key) {
                return Holder.INSTANCE.bitmapCache.get(key);
            }
        }
    }

    /** Reads decoded images back from a disk cache. */
    public static class DiskImages {
        public final BitmapDiskLruCache disk;

        public DiskImages(BitmapDiskLruCache disk) {
            this.disk = disk;
        }

        public ScaledBitmapData get(String key) throws InterruptedException {
            return key == null ? null : disk.getImage(key);
        }
    }

    public final MemoryCache bitmapCache;
    /** Screen nails, held weakly: they are large and short-lived. */
    public final Map<String, WeakReference<BitmapData>> cache = new ConcurrentHashMap<>();
    /** Tiny previews shown while a thumbnail loads. */
    public final Map<String, BitmapData> nanoCache = new ConcurrentHashMap<>();

    /** Edge of the thumbnails decoded for the gallery and by default. */
    public final int targetSize = THUMBNAIL_LARGE;
    /** Edge of the small previews used as placeholders. */
    public final int thumbnailFormat = THUMBNAIL_SMALL;

    public ImageCacheManager() {
        // an eighth of the heap for decoded bitmaps
        this.bitmapCache = new MemoryCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }

    public static ImageCacheManager getInstance() {
        return Holder.INSTANCE;
    }

    public static ImageCacheManager from() {
        return Holder.INSTANCE;
    }

    public static MemoryCache getCache() {
        return Holder.INSTANCE.bitmapCache;
    }

    // ---- keys

    /** Key of a local file by its size, modification time and name. */
    public static String buildCacheKey(long size, long lastModified, String name) {
        return CommonUtils.md5(name + "_" + size + "_" + lastModified);
    }

    public static String buildCacheKey(String text) {
        return text == null ? null : CommonUtils.md5(text);
    }

    public static String createKey(long size, long lastModified, String name) {
        return buildCacheKey(size, lastModified, name);
    }

    public static String buildLocalKey(long size, long lastModified, String name) {
        return buildCacheKey(size, lastModified, name);
    }

    /** Key of an image path; null for an empty path. */
    public static String toCacheKey(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        return buildCacheKey(path);
    }

    public static String getCacheKey(ImageMetadataSource source) {
        return source == null ? null : toCacheKey(source.getThumbnailPath());
    }

    public String getThumbnailKey(ThumbnailSource source, ImageType type, FilterFactory filter, boolean isAer) {
        return ImageCacheKeys.INSTANCE.buildTypedKey(source, type, filter, isAer);
    }

    /** Thumbnail edge to decode for a view of the given width. */
    public int getThumbnailSize(int width) {
        return width <= THUMBNAIL_SMALL ? THUMBNAIL_SMALL : THUMBNAIL_LARGE;
    }

    public String keyFor(MediaData media, int size) {
        if (media == null) {
            return null;
        }
        return media.getUniqueId() + "x" + size;
    }

    public String keyFor(ThumbnailSource source, int size) {
        String key = ImageCacheKeys.INSTANCE.buildTypedKey(source, ImageType.THUMBNAIL, null, false);
        return key == null ? null : key + "x" + size;
    }

    // ---- memory lookups

    public BitmapData getCached(String key) {
        return bitmapCache.get(key);
    }

    public BitmapData getCachedImage(String key) {
        return bitmapCache.get(key);
    }

    public void putToCache(String key, BitmapData data) {
        bitmapCache.put(key, data);
    }

    public BitmapData getCachedBitmap(ThumbnailSource source, int size) {
        return bitmapCache.get(keyFor(source, size));
    }

    public BitmapData getBitmapData(ThumbnailSource source, FilterFactory filter, boolean isAer) {
        return bitmapCache.get(getThumbnailKey(source, ImageType.THUMBNAIL, filter, isAer));
    }

    public BitmapData loadCached(ThumbnailSource source, FilterFactory filter, boolean isAer) {
        return getBitmapData(source, filter, isAer);
    }

    /** The memory copy of the source's thumbnail; the same as getBitmapData. */
    public BitmapData getBitmap(ThumbnailSource source, FilterFactory filter, boolean isAer) {
        return getBitmapData(source, filter, isAer);
    }

    /** The memory copy of an image path, with the filter's name in the key. */
    public BitmapData getBitmap(String path, FilterFactory filter, boolean isAer) {
        String key = toCacheKey(path);
        if (key == null) {
            return null;
        }
        return bitmapCache.get(ImageCacheKeys.INSTANCE.buildKey(key, filter == null ? null : filter.getClass().getSimpleName(), isAer));
    }

    // ---- disk cache of the decoder

    /** Memory first, then the decoder's disk cache. */
    public BitmapData loadFromCache(String key) throws InterruptedException {
        BitmapData data = bitmapCache.get(key);
        if (data == null && key != null) {
            data = ImageLoader.diskCache.getImage(key);
            bitmapCache.put(key, data);
        }
        return data;
    }

    public boolean putToCache(String key, Bitmap bitmap, ExifInterface exif, int quality) {
        return key != null && bitmap != null && ImageLoader.diskCache.saveBitmap(key, bitmap, exif, quality);
    }

    public BitmapDiskLruCache getPrimaryCache() {
        return ImageLoader.diskCache;
    }

    public BitmapDiskLruCache getSecondaryCache() {
        return Thumbnails.INSTANCE.disk;
    }

    // ---- loading

    /** The source's thumbnail: from memory, else decoded (and kept). */
    public BitmapData load(ThumbnailSource source, FilterFactory filter, boolean isAer) throws InterruptedException {
        String key = getThumbnailKey(source, ImageType.THUMBNAIL, null, isAer);
        BitmapData data = bitmapCache.get(key);
        if (data == null) {
            data = ImageLoader.decodeBySize(source, ImageType.THUMBNAIL, targetSize * targetSize, Bitmap.Config.RGB_565);
            bitmapCache.put(key, data);
        }
        return data;
    }

    public BitmapData loadBitmap(ThumbnailSource source, FilterFactory filter, boolean isAer) throws InterruptedException {
        return load(source, filter, isAer);
    }

    public BitmapData loadBitmap(MediaData media, int size) throws InterruptedException {
        return loadThumbnail(media, size);
    }

    public BitmapData load(MediaData media, int size) throws InterruptedException {
        return loadThumbnail(media, size);
    }

    public BitmapData getBitmapData(MediaData media) throws InterruptedException {
        return loadThumbnail(media, targetSize);
    }

    public BitmapData decodeGallery(MediaData media) throws InterruptedException {
        return loadThumbnail(media, targetSize);
    }

    /**
     * The media's thumbnail of the given edge: from memory, else decoded from the local file, the
     * media's own source or its server thumbnail, and kept in memory.
     */
    public BitmapData loadThumbnail(MediaData media, int size) throws InterruptedException {
        if (media == null) {
            return null;
        }
        String key = keyFor(media, size);
        BitmapData data = bitmapCache.get(key);
        if (data != null) {
            return data;
        }
        String localPath = media.getLocalPath();
        if (localPath != null && new File(localPath).exists()) {
            data = ImageLoader.decodeFile(new File(localPath), size * size, Bitmap.Config.RGB_565);
        }
        if (!BitmapData.isUsable(data)) {
            if (media instanceof ThumbnailSource) {
                data = ImageLoader.decodeBySize((ThumbnailSource) media, ImageType.THUMBNAIL, size * size, Bitmap.Config.RGB_565);
            } else if (media.getThumbnailUri() != null && media.getThumbnailUri().length() > 0) {
                data = ImageLoader.decodeBySize(new NetworkThumbnailProvider(media.getThumbnailUri(), false, NetworkType.ANY),
                        ImageType.THUMBNAIL, size * size, Bitmap.Config.RGB_565);
            }
        }
        if (data != null && data.rotation == 0) {
            data.setRotation(media.getRotation());
        }
        bitmapCache.put(key, data);
        return data;
    }

    /** The cached thumbnail of the given edge, decoded on a miss. */
    public BitmapData getCachedThumbnail(ThumbnailSource source, int size) throws InterruptedException {
        String key = keyFor(source, size);
        BitmapData data = bitmapCache.get(key);
        if (data == null) {
            data = ImageLoader.decodeWithFallback(source, size * size, true, Bitmap.Config.RGB_565);
            bitmapCache.put(key, data);
        }
        return data;
    }

    /** The thumbnail of the given edge if it is in memory (a cache probe, safe on the UI thread). */
    public BitmapData getThumbnail(ThumbnailSource source, int size) {
        return bitmapCache.get(keyFor(source, size));
    }

    /** Decodes without the memory cache; an interrupt gives null and keeps the flag set. */
    public BitmapData decodeThumbnail(ThumbnailSource source, int size) {
        try {
            return ImageLoader.decodeBySize(source, ImageType.THUMBNAIL, size * size, Bitmap.Config.RGB_565);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** A screen nail still held from an earlier decode, or null. */
    public BitmapData getCachedScreenNail(ThumbnailSource source, FilterFactory filter, boolean isAer) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        String key = ImageCacheKeys.INSTANCE.buildScreenNailKey(source, filter, isAer);
        if (key == null) {
            return null;
        }
        WeakReference<BitmapData> ref = cache.get(key);
        BitmapData data = ref == null ? null : ref.get();
        if (data == null || !data.isValid()) {
            cache.remove(key);
            return null;
        }
        return data;
    }

    public BitmapData decodeScreenNail(ThumbnailSource source, FilterFactory filter, boolean isAer) throws InterruptedException {
        return ImageLoader.decodeScreenNail(source);
    }

    // ---- nano previews

    public boolean hasNanoThumbnail(ThumbnailSource source) {
        String key = keyFor(source, NANO_SIZE);
        return key != null && BitmapData.isUsable(nanoCache.get(key));
    }

    public BitmapData loadNano(ThumbnailSource source) {
        String key = keyFor(source, NANO_SIZE);
        return key == null ? null : nanoCache.get(key);
    }

    /** Keeps a tiny copy of the source's decoded thumbnail to show while it loads next time. */
    public void cacheSource(ThumbnailSource source) {
        String key = keyFor(source, NANO_SIZE);
        if (key == null) {
            return;
        }
        BitmapData full = bitmapCache.get(keyFor(source, THUMBNAIL_LARGE));
        if (full == null) {
            full = bitmapCache.get(keyFor(source, THUMBNAIL_SMALL));
        }
        if (!BitmapData.isUsable(full)) {
            return;
        }
        Bitmap bitmap = full.data;
        float scale = (float) NANO_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        BitmapData nano = new BitmapData(Bitmap.createScaledBitmap(bitmap, width, height, true), false);
        nano.setRotation(full.rotation);
        nanoCache.put(key, nano);
    }

    // ---- life cycle

    /** Makes sure the thumbnail disk cache exists (its index is read in the background). */
    public void initialize() {
        getSecondaryCache();
    }

    /** Opens the decoder's disk cache, which starts reading its index in the background. */
    public void preload() {
        getPrimaryCache();
    }

    /** Halves the memory cache and drops the nano previews. */
    public void trimCache() {
        bitmapCache.trim();
        nanoCache.clear();
    }

    public void clearMemoryCache() {
        bitmapCache.clear();
        cache.clear();
        nanoCache.clear();
    }

    public void clearCaches() throws InterruptedException {
        clearMemoryCache();
        try {
            ImageLoader.clearCache();
        } finally {
            getSecondaryCache().clear();
        }
    }

    /** User data is being cleared: nothing of the old account's images may stay. */
    @Override
    public void onUpdate() {
        try {
            clearCaches();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
