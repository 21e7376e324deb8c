package app.core;

import app.widget.FolderEvents;

/**
 * The app preferences as the component hands them out: the preference manager that
 * PreferenceManagerFactory creates.
 */
public class AppPreferences {
    public final FolderEvents preferenceManager;

    public AppPreferences(FolderEvents preferenceManager) {
        this.preferenceManager = preferenceManager;
    }
}
