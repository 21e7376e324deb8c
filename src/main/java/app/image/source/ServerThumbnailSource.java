/*
 * Base for sources fetched from a server. By default they report no file or remote path, prefer
 * server thumbnails and are not cacheable. getTotalSize is final and returns -1.
 */
package app.image.source;

import app.content.model.MediaCategory;

import java.io.File;

public abstract class ServerThumbnailSource implements ThumbnailSource {

    public abstract String getSubPath();

    @Override
    public MediaCategory getMediaCategory() {
        return MediaCategory.IMAGE;
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public String getRemotePath() {
        return null;
    }

    @Override
    public final long getTotalSize() {
        return -1;
    }

    @Override
    public ThumbnailPolicy getPolicy() {
        return ThumbnailPolicy.SERVER_THUMBNAIL_FIRST;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
