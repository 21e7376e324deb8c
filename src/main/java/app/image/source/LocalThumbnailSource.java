/*
 * Thumbnail source for images held on the device. Its local and thumbnail paths are final and
 * null. By default it prefers local thumbnails, allows caching, and returns null from fetch.
 */
package app.image.source;

import app.api.request.OperationResult;

public abstract class LocalThumbnailSource implements ThumbnailSource {

    @Override
    public final String getLocalPath() {
        return null;
    }

    @Override
    public final String getThumbnailPath() {
        return null;
    }

    @Override
    public ThumbnailSource.ThumbnailPolicy getPolicy() {
        return ThumbnailSource.ThumbnailPolicy.LOCAL_THUMBNAIL_FIRST;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public OperationResult fetch(String localPath, String thumbnailUrl) {
        return null;
    }
}
