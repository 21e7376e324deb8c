/*
 * Decodes thumbnails, screen-sized images and originals for a ThumbnailSource, choosing the path
 * from the key. A ThumbnailKey selects by size class: small thumbnails use 192 and the other
 * thumbnail classes use 512. An IdKey gives an explicit size. decode handles only ThumbnailKey and
 * never loads originals. decodeFully also loads originals, keeps decoded screen nails weakly in
 * the shared cache and can ask the cache to keep the source. Null or invalid results are returned
 * as null.
 */
package e.a.a.a.b.v.decoder;

import android.graphics.Bitmap;

import app.animation.BitmapData;
import app.cloud.image.ImageCacheKeys;
import app.filter2.FilterFactory;
import app.image.loader.cache.ImageLoader;
import app.image.loader.cache.ImageCacheManager;
import app.image.source.ThumbnailSource;
import app.thumbnail.CacheKey;
import app.thumbnail.IdKey;
import app.thumbnail.ThumbnailKey;
import app.thumbnail.ThumbnailKey.ThumbnailSize;

import java.lang.ref.WeakReference;

public class MediaItemDecoder extends Decoder<ThumbnailSource> {
    @Override
    public BitmapData decode(ThumbnailSource source, CacheKey key, FilterFactory filter) {
        BitmapData decoded = null;
        if (key != null && key instanceof ThumbnailKey) {
            ThumbnailKey keyToDecode = (ThumbnailKey) key;

            if (keyToDecode.size == ThumbnailSize.SCREENAIL) {
                try {
                    decoded = ImageCacheManager.getInstance().getCachedScreenNail(source, filter, true);
                } catch (InterruptedException ie) {
                    // Treated as a miss
                    Thread.currentThread().interrupt();
                }
            } else if (keyToDecode.size == ThumbnailSize.ORIGINAL || keyToDecode.size == ThumbnailSize.THUMBNAIL_ORIGINAL) {
                // Originals are only loaded by decodeFully
            } else if (keyToDecode.size == ThumbnailSize.THUMBNAIL_SMALL) {
                decoded = ImageCacheManager.getInstance().decodeThumbnail(source, 192);
            } else {
                // Every size class not matched above, including THUMBNAIL_NANO, falls through to
                // 512 here.
                decoded = ImageCacheManager.getInstance().decodeThumbnail(source, 512);
            }

            // A result that is null or no longer valid is reported as null.
            if (decoded != null && decoded.isValid()) {
                return decoded;
            }
        }
        return null;
    }

    @Override
    public BitmapData decodeFully(ThumbnailSource source, CacheKey key, FilterFactory filter) throws InterruptedException {
        BitmapData decoded = null;
        if (key != null) {
            if (key instanceof ThumbnailKey) {
                ThumbnailKey keyToDecode = (ThumbnailKey) key;

                if (keyToDecode.size == ThumbnailSize.SCREENAIL) {
                    try {
                        decoded = ImageCacheManager.getInstance().decodeScreenNail(source, filter, true);
                        // Only usable screen nails are cached. They are held through a
                        // WeakReference, so the cache does not keep them alive.
                        if (BitmapData.isUsable(decoded)) {
                            ImageCacheManager.Holder.INSTANCE.cache.put(ImageCacheKeys.INSTANCE.buildScreenNailKey(source, filter, true), new WeakReference<>(decoded));
                        }
                    } catch (InterruptedException ie) {
                        // Unlike decode, which swallows the interrupt, decodeFully rethrows it so
                        // callers can stop the whole load.
                        decoded = null;
                        throw ie;
                    }
                } else {
                    // Any failure while decoding yields no result
                    try {
                        if (keyToDecode.size == ThumbnailSize.ORIGINAL || keyToDecode.size == ThumbnailSize.THUMBNAIL_ORIGINAL) {
                            if (keyToDecode.size == ThumbnailSize.THUMBNAIL_ORIGINAL) {
                                // THUMBNAIL_ORIGINAL passes 0 as the size argument and uses
                                // RGB_565, which takes two bytes per pixel instead of four for
                                // ARGB_8888.
                                decoded = ImageLoader.decodeWithFallback(source, 0, true, Bitmap.Config.RGB_565);
                            } else {
                                decoded = ImageLoader.decodeFullSize(source);
                                // If full-size decoding returns null, decodeLocal is tried with
                                // Integer.MAX_VALUE as its size argument.
                                if (decoded == null) {
                                    decoded = ImageLoader.decodeLocal(source, Integer.MAX_VALUE, Bitmap.Config.RGB_565);
                                }
                            }
                        } else if (keyToDecode.size == ThumbnailSize.THUMBNAIL_NANO) {
                            // The nano thumbnail is loaded only when the cache reports that one
                            // exists; otherwise the 512 thumbnail is used.
                            decoded = ImageCacheManager.getInstance().hasNanoThumbnail(source) ? ImageCacheManager.Holder.INSTANCE.loadNano(source) : ImageCacheManager.Holder.INSTANCE.getCachedThumbnail(source, 512);
                        } else if (keyToDecode.size == ThumbnailSize.THUMBNAIL_SMALL) {
                            decoded = ImageCacheManager.getInstance().getCachedThumbnail(source, 192);
                        } else {
                            decoded = ImageCacheManager.getInstance().getCachedThumbnail(source, 512);
                        }
                    } catch (Throwable t) {
                        decoded = null;
                    }
                }
            } else if (key instanceof IdKey) {
                IdKey idKey = (IdKey) key;
                int targetSize = idKey.value;

                // A cacheable IdKey reads through the thumbnail cache at the requested size.
                // Otherwise decodeWithFallback receives the squared size; for example, 300 gives
                // 90000.
                if (idKey.cacheable) {
                    decoded = ImageCacheManager.getInstance().getCachedThumbnail(source, targetSize);
                } else {
                    decoded = ImageLoader.decodeWithFallback(source, targetSize * targetSize, true, Bitmap.Config.RGB_565);
                }

                // A pending key with a valid result makes the cache store the source, unless a
                // nano thumbnail already exists for it.
                if (idKey.pending && (decoded != null && decoded.isValid()) && !ImageCacheManager.getInstance().hasNanoThumbnail(source)) {
                    ImageCacheManager.Holder.INSTANCE.cacheSource(source);
                }
            }


            if (decoded != null && decoded.isValid()) {
                return decoded;
            }

        }
        return null;
    }

    @Override
    public boolean canDecode(Object source) {
        return source instanceof ThumbnailSource;
    }
}
