/*
 * Marker interface: it adds no members to CacheListener and gives image listeners their own type.
 */
package image.listener;

import app.cache.listener.CacheListener;

public interface ImageListener extends CacheListener {
}
