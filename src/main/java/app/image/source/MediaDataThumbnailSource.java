package app.image.source;

import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.content.model.MediaCategory;

import java.io.File;

/**
 * A media item as the image loader reads it: its server copy (local file first) when it has one,
 * else its local file.
 */
public final class MediaDataThumbnailSource {

    private MediaDataThumbnailSource() {}

    /** Null for null media. */
    public static ThumbnailSource of(final MediaData media) {
        if (media == null) {
            return null;
        }
        FileData fileData = media.toFileData();
        if (fileData != null) {
            return fileData;
        }
        return new LocalThumbnailSource() {
            @Override
            public File getFile() {
                return media.getFile();
            }

            @Override
            public long getTotalSize() {
                return media.getFileSize();
            }

            @Override
            public MediaCategory getMediaCategory() {
                return media.getCategory();
            }

            @Override
            public String getRemotePath() {
                return media.getLocalPath();
            }

            @Override
            public boolean isDefaultEnabled() {
                return false;
            }
        };
    }
}
