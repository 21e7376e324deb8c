package app.image.source;

import app.api.request.OperationResult;
import app.content.model.MediaCategory;

import java.io.File;

/**
 * <p>
 * ImageMetadataSource를 통해서 이미지를 표시하는 다양한 소스를 제공한다.
 * 로컬, 서버 등에 따라서 각각의 형태를 구현한다.
 * </p>
 */
public interface ThumbnailSource extends ImageMetadataSource {
    /**
     * <p>
     * SERVER_THUMBNAIL_FIRST는 서버 요청을 먼저 수행한다.<br>
     * LOCAL_THUMBNAIL_FIRST는 로컬 썸네일을 먼저 사용한다.
     * </p>
     */
    enum ThumbnailPolicy {
        /**
         * LocalThumbnailSource returns LOCAL_THUMBNAIL_FIRST and ServerThumbnailSource returns
         * SERVER_THUMBNAIL_FIRST unless overridden.
         */
        DEFAULT, LOCAL_THUMBNAIL_FIRST, SERVER_THUMBNAIL_FIRST
    }

    File getFile();

    ThumbnailPolicy getPolicy();

    String getLocalPath();

    long getTotalSize();

    MediaCategory getMediaCategory();

    boolean isCacheable();

    boolean isDefaultEnabled();

    /**
     * Local sources return null; server sources return the result of their service call.
     */
    OperationResult fetch(String localPath, String thumbnailUrl);

    /** True when the image must not be fetched from the server (only a local copy may be shown). */
    default boolean isDownloadBlocked() {
        return false;
    }
}
