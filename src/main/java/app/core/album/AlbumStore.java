package app.core.album;

/**
 * The store the album repository keeps its albums in, one per component. Nothing reads from it
 * yet besides the repository that holds it.
 */
public class AlbumStore {
}
