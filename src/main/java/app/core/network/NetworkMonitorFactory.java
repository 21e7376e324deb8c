package app.core.network;

import android.app.Application;
import app.util.NetworkMonitor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the NetworkMonitor: each get() returns what provide() builds from the current values
 * of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class NetworkMonitorFactory implements Factory<NetworkMonitor> {
    private final NetworkModule module;
    private final Provider<Application> applicationProvider;

    public NetworkMonitorFactory(NetworkModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public NetworkMonitor get() {
        return provide(module, applicationProvider.get());
    }

    public static NetworkMonitor provide(NetworkModule module, Application application) {
        return Preconditions.checkNotNull(module.provideNetworkMonitor(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
