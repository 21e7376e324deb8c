/*
 * Empty marker interface, which CacheApplication subclasses return from getListener.
 */
package app.cache.listener;

public interface CacheMarker
{

}
