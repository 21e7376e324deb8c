/*
 * Records where a delivered bitmap came from. In the loader code shown, BitmapHunter sets only
 * MEMORY or DISK.
 */
package image.loader;

public enum LoadedFrom {
    MEMORY,
    NETWORK,
    DISK
}
