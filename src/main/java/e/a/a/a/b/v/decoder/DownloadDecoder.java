/*
 * Loads images addressed by a URL string at a size taken from an IdKey; any other key yields null.
 * decode checks only the in-memory cache. decodeFully first tries the disk cache. On a miss or an
 * unreadable file, it downloads to a temporary file, adds that file to the disk cache, decodes it
 * at the requested size and puts the bitmap into the memory cache.
 */
package e.a.a.a.b.v.decoder;

import android.graphics.Bitmap;
import android.util.Log;

import app.animation.BitmapData;
import app.base.AppContext;
import app.di.activities.AppComponent;
import app.filter2.FilterFactory;
import app.image.download.ImageDownloader;
import app.image.download.ImageDownloaderBase;
import app.image.loader.cache.ImageLoader;
import app.image.loader.cache.ImageCacheManager;
import app.image.loader.cache.ThumbnailDecoder;
import app.startup.BaseCloudApplication;
import app.thumbnail.CacheKey;
import app.thumbnail.IdKey;
import app.util.CloudFileUtils;
import app.util.CloudUtils;
import app.util2.CommonUtils;
import app.util2.Logger;

import java.io.File;

public class DownloadDecoder extends Decoder<String> {

    @Override
    public BitmapData decode(String url, CacheKey key, FilterFactory filter) {
        BitmapData data = null;
        if (key != null && key instanceof IdKey) {
            IdKey i = (IdKey) key;
            int confSize = i.value;
            // The memory key hashes the URL alone and appends the size: for size 256 it is
            // md5(url) followed by "x256".
            final String cacheKey = CommonUtils.md5(url) + "x" + confSize;
            data = ImageCacheManager.getInstance().getCached(cacheKey);
            // An entry that exists but is no longer valid is not returned; the method returns
            // null, as it does for a miss.
            if (data != null && data.isValid()) {
                return data;
            }
        }

        return null;
    }

    @Override
    public boolean canDecode(Object payloadSource) {
        return payloadSource instanceof String;
    }

    @Override
    public BitmapData decodeFully(String url, CacheKey key, FilterFactory filter) throws InterruptedException {
        BitmapData data = null;
        if (key != null && key instanceof IdKey) {
            IdKey i = (IdKey) key;
            int confSize = i.value;
            // Here the size is appended before hashing, so the disk key is md5(url + "x" + size),
            // unlike the memory key that decode builds.
            final String fileName = url + "x" + confSize;
            String hashedName = CommonUtils.md5(fileName);
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            if (ImageLoader.diskCache.contains(hashedName)) {
                data = ImageLoader.decodeFile(ImageLoader.diskCache.getFileForKey(hashedName), confSize,  config);
                // A cached file that fails to decode is logged and discarded, so the block below
                // downloads the image again.
                if (data == null || !data.isValid()) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.warn("ImageLoader", "Failed to get cached file from: " + hashedName + " / " + confSize + " / " + config);
                    }
                    data = null;
                }
            }
            if (data == null || !data.isValid()) {
                // A per-thread name "tmp" + thread id is used for each download, and it is deleted in every case.
                File tmp = CloudFileUtils.getFileInDir(CloudFileUtils.encodeFileName("tmp" + Thread.currentThread().getId()));
                try {
                    ImageDownloaderBase downloaderBase = ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).apiModule.createFileApi();
                    // Guards against a null downloader before it is used.
                    CloudUtils.checkNotNull(downloaderBase, "Cannot return null from a non-@Nullable @Provides method");
                    String absolutePath = tmp.getAbsolutePath();
                    int result = ((ImageDownloader) downloaderBase).downloadImage(url, absolutePath);
                    // Only a result code of 0 leads to caching and decoding; any other code leaves
                    // data null.
                    if (result == 0) {
                        // The file is added to the disk cache under the hashed name before it is
                        // decoded; the temporary file itself is still deleted in the finally
                        // block.
                        ImageLoader.addToCache(hashedName, tmp);
                        Bitmap bitmap = ThumbnailDecoder.decodeLocalFile(tmp.getAbsolutePath(), confSize, Bitmap.Config.ARGB_8888);
                        if (bitmap != null) {
                            data = new BitmapData(bitmap, false);
                            // This key matches the one decode looks up, so the next decode with
                            // the same URL and size can hit the memory cache.
                            final String cacheKey = CommonUtils.md5(url) + "x" + confSize;
                            ImageCacheManager.getInstance().putToCache(cacheKey, data);
                        }
                    }
                } finally {
                    tmp.delete();
                }

            }

        }


        return data;
    }
}
