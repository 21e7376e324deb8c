/*
 * Adds no members of its own to CacheListener.
 */
package app.backup.module;

import app.cache.listener.CacheListener;

public interface ModuleEvents extends CacheListener {
}
