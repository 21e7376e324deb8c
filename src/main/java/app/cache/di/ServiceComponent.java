/*
 * Adds no members of its own; every ServiceComponent is a CacheListener.
 */
package app.cache.di;

import app.cache.listener.CacheListener;

public interface ServiceComponent extends CacheListener {

}
