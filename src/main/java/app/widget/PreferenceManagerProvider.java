/*
 * Dagger factory whose get asks PreferenceManagerFactory for a new FolderEvents on each call and
 * rejects a null result with CloudUtils.checkNotNull.
 */
package app.widget;

import app.util.CloudUtils;

public final class PreferenceManagerProvider implements dagger.internal.Factory {
	public final PreferenceManagerFactory factory;
	public PreferenceManagerProvider(PreferenceManagerFactory factory) {
		this.factory = factory;
	}
	@Override public Object get() {
		FolderEvents provided = factory.createPreferenceManager();
		CloudUtils.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
		return provided;
	}
}
