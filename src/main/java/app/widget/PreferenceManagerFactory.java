/*
 * Creates a new CloudPreferenceManager on every call, typed as FolderEvents.
 */
package app.widget;

import com.skt.prod.cloud.business.CloudPreferenceManager;

public class PreferenceManagerFactory {
	public FolderEvents createPreferenceManager() {
		return new CloudPreferenceManager();
	}
}
