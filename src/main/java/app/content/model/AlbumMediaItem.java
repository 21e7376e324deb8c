/*
 * Wraps an AlbumData as a local thumbnail source whose file is the album's folder path, reported
 * under the MUSIC category. The cache key comes from that file's length, modification time and
 * name.
 */
package app.content.model;

import app.image.loader.cache.ImageCacheManager;
import app.image.source.LocalThumbnailSource;
import app.util.Utilities;

import com.skt.prod.cloud.model.AlbumData;

import java.io.File;

public class AlbumMediaItem extends LocalThumbnailSource {
    public final AlbumData album;

    public AlbumMediaItem(AlbumData album) {
        super();

        this.album = album;
    }

    @Override
    public String getRemotePath() {
        File file = getFile();
        String output = null;
        // With no folder path there is no File, and the key stays null.
        if (file != null) {
            long size = file.length();
            long timestamp = file.lastModified();
            String name = file.getName();
            output = ImageCacheManager.createKey(size, timestamp, name);
        }
        return output;
    }

    @Override
    public MediaCategory getMediaCategory() {
        return MediaCategory.MUSIC;
    }

    @Override
    public File getFile() {
        String path = album.folder;
        return path != null ? new File(path) : null;
    }

    @Override
    public long getTotalSize() {
        return -1;
    }

    @Override
    public boolean isDefaultEnabled() {
        File file = getFile();

        if (file == null) {
            return false;
        }

        // The result is true only when the name, after stripCbeExtension and lowercasing, ends in
        // ".gif", so the check ignores case; a null file gives false.
        String name = file.getName();
        name = Utilities.stripCbeExtension(name);
        name = name.toLowerCase();

        return name.endsWith(".gif");
    }
}
