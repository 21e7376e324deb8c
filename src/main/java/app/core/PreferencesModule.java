package app.core;

import app.widget.PreferenceManagerFactory;

/**
 * Provides the app preferences from the preference manager.
 */
public class PreferencesModule {
    public AppPreferences provideAppPreferences() {
        return new AppPreferences(new PreferenceManagerFactory().createPreferenceManager());
    }
}
