package app.core.session;

import android.content.SharedPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the SharedPreferences: each get() returns what provide() builds from the current
 * values of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class SessionStoreFactory implements Factory<SharedPreferences> {
    private final SessionStoreModule module;

    public SessionStoreFactory(SessionStoreModule module) {
        this.module = module;
    }

    @Override
    public SharedPreferences get() {
        return provide(module);
    }

    public static SharedPreferences provide(SessionStoreModule module) {
        return Preconditions.checkNotNull(module.provideSessionStore(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
