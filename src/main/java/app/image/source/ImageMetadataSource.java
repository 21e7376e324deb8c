/*
 * Exposes an image's remote path and thumbnail path.
 */
package app.image.source;

public interface ImageMetadataSource {
    String getRemotePath();

    String getThumbnailPath();
}
