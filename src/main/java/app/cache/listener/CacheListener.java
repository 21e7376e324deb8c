/*
 * Callback contract with a single no-argument update notification.
 */
package app.cache.listener;

public interface CacheListener
{
	public void onUpdate();
}
