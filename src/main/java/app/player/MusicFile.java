/*
 * Presents a music task's path to the image loader as a local thumbnail source in the music
 * category, with no known size.
 */
package app.player;

import app.content.model.MediaCategory;
import app.image.loader.cache.ImageCacheManager;
import app.image.source.LocalThumbnailSource;

import java.io.File;

public class MusicFile extends LocalThumbnailSource {

    public File file;

    public final MusicMetadataTask loader;

    public MusicFile(MusicMetadataTask loader) {
        super();
        this.loader = loader;
        file = new File(this.loader.path);
    }

    @Override
    public boolean isDefaultEnabled() {
        return false;
    }

    @Override
    public long getTotalSize() {
        return -1;
    }

    @Override
    public MediaCategory getMediaCategory() {
        return MediaCategory.MUSIC;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getRemotePath() {
        // The key changes when the file's length, modification time or name changes; for a missing
        // file, File reports 0 for both length and time.
        return ImageCacheManager.buildCacheKey(file.length(), file.lastModified(), file.getName());
    }
}
