/*
 * Builds string cache keys for images from the last path segment of a source's thumbnail or remote
 * path. A "_big" mark is added for screennails, then the filter class's simple name, then "_aer"
 * when isAer is set. buildTypedKey picks the path by ImageType, and buildScreenNailKey covers only
 * the screennail case. Both end in buildKey.
 */
package app.cloud.image

import android.net.Uri
import app.filter2.FilterFactory
import app.image.source.ThumbnailSource
import app.util2.CharSequenceUtil

object ImageCacheKeys {

    fun buildTypedKey(imageLoadable: ThumbnailSource, type: ImageType, filter: FilterFactory?, isAer: Boolean): String? {
        var localKey: String? = null
        when (type) {
            // When the chosen path is null, or it has no last segment, localKey stays null and the
            // method returns null.
            ImageType.THUMBNAIL -> if (imageLoadable.thumbnailPath != null) {
                val uri = Uri.parse(imageLoadable.thumbnailPath)
                localKey = uri.lastPathSegment
            }
            ImageType.SCREEN_NAIL -> if (imageLoadable.thumbnailPath != null) {
                val uri = Uri.parse(imageLoadable.thumbnailPath)
                localKey = uri.lastPathSegment + "_big"
            }
            ImageType.ORIGINAL -> if (imageLoadable.remotePath != null) {
                val uri = Uri.parse(imageLoadable.remotePath)
                localKey = uri.lastPathSegment
            }
        }
        if (localKey != null) {
            // Only the filter's class name goes into the key, so two filters of the same class
            // share cache entries.
            val filterName = filter?.javaClass?.simpleName
            return buildKey(localKey, filterName, isAer)
        } else {
            return null
        }
    }

    /**
     * Returns a cache key for the screennail image.
     */
    fun buildScreenNailKey(imageLoadable: ThumbnailSource?, filter: FilterFactory?, isAer: Boolean): String? {
        if (imageLoadable == null) {
            return null
        }
        val pathname = imageLoadable.thumbnailPath
        // A null source or an empty thumbnail path gives no key.
        return if (CharSequenceUtil.isEmpty(pathname)) {
            null
        } else {
            val uri = Uri.parse(pathname)
            val localKey = uri.lastPathSegment + "_big"
            val filterName = filter?.javaClass?.simpleName
            var key = buildKey(localKey, filterName, isAer)
            key
        }
    }
    
    /**
     * The suffix is skipped when null or empty, and an empty originalKey comes back unchanged with
     * nothing added; for example ("a.jpg_big", "Sepia", true) gives "a.jpg_big_Sepia_aer".
     */
    fun buildKey(originalKey: String, suffix: String?, isAer: Boolean): String {
        var cacheKey = originalKey

        if (CharSequenceUtil.isEmpty(cacheKey)) {
            return cacheKey
        }
        if (!CharSequenceUtil.isEmpty(suffix)) {
            cacheKey = cacheKey + "_" + suffix
        }
        if (isAer) {
            cacheKey = cacheKey + "_aer"
        }
        return cacheKey
    }
}
