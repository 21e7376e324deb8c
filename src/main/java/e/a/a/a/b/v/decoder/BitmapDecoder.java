/*
 * Produces filtered versions of an in-memory bitmap held by a BitmapCacheEntry. decode only looks
 * up the filtered result in the shared cache, under the key the entry builds for the filter.
 * decodeFully renders the filter with GPUImage, stores the output under that same key and returns
 * it.
 */
package e.a.a.a.b.v.decoder;

import android.graphics.Bitmap;

import app.animation.BitmapCacheEntry;
import app.animation.BitmapData;
import app.filter2.FilterFactory;
import app.image.loader.cache.ImageCacheManager;
import app.thumbnail.CacheKey;
import com.skt.prod.cloud.application.CloudApplication;
import jp.co.cyberagent.android.gpuimage.GPUImage;

public class BitmapDecoder extends Decoder<BitmapCacheEntry> {

    @Override
    public BitmapData decode(BitmapCacheEntry entry, CacheKey key, FilterFactory filter) {
        BitmapData location = null;
        try {
            // The lookup key depends on both the entry and the filter, so each filter has its own
            // cached result; the CacheKey argument is not used.
            location = ImageCacheManager.getInstance().loadFromCache(entry.buildKey(filter));
        } catch (Exception exception) {
            // A failed lookup is treated as a cache miss
        }
        return location;
    }

    @Override
    public boolean canDecode(Object payloadSource) {
        return payloadSource instanceof BitmapCacheEntry;
    }

    @Override
    public BitmapData decodeFully(BitmapCacheEntry entry, CacheKey key, FilterFactory filter) throws InterruptedException {
        BitmapData data = null;
        // If the source bitmap has been collected or recycled, nothing is rendered and null is
        // returned.
        Bitmap bitmap = entry.cachedBitmap.get();
        if (bitmap != null && !bitmap.isRecycled()) {
            GPUImage image = new GPUImage(CloudApplication.getInstance());
            image.setFilter(filter.createFilter());
            image.setImage(bitmap);
            image.requestRender();
            Bitmap inResult = image.getBitmapWithFilterApplied();
            if (inResult != null && !inResult.isRecycled()) {
                // The rendered bitmap is stored under the filter-specific key, so a later decode
                // with the same filter finds it in the cache.
                ImageCacheManager.getInstance().putToCache(entry.buildKey(filter), inResult, null, 100);
                data = new BitmapData(image.getBitmapWithFilterApplied(), false);
            }

        }

        return data;
    }
}
