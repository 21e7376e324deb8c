package app.gallery;

/**
 * Where the gallery presenter reads the media it shows from (the local media database for the
 * main gallery).
 */
public interface GalleryDataSource {
}
