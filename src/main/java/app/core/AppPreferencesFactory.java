package app.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the AppPreferences: each get() returns what provide() builds from the current values
 * of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class AppPreferencesFactory implements Factory<AppPreferences> {
    private final PreferencesModule module;

    public AppPreferencesFactory(PreferencesModule module) {
        this.module = module;
    }

    @Override
    public AppPreferences get() {
        return provide(module);
    }

    public static AppPreferences provide(PreferencesModule module) {
        return Preconditions.checkNotNull(module.provideAppPreferences(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
