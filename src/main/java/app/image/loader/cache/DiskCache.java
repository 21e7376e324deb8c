/*
 * Marker type implemented by the disk cache, declaring no methods.
 */
package app.image.loader.cache;

public interface DiskCache {
}
