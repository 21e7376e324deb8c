/*
 * Dagger factory that supplies a NetworkProbe by asking the wrapped NetworkProbeFactory for a new
 * one on every get call.
 */
package app.network;

import app.util.CloudUtils;

public final class NetworkProbeProvider implements dagger.internal.Factory {

    public final NetworkProbeFactory probeFactory;

    public NetworkProbeProvider(NetworkProbeFactory probeFactory) {
        this.probeFactory = probeFactory;
    }

    @Override
    public Object get() {
        NetworkProbe probe = probeFactory.createProbe();
        // Passes the probe to checkNotNull with the message for a null result from a provider.
        CloudUtils.checkNotNull(probe, "Cannot return null from a non-@Nullable @Provides method");
        return probe;
    }
}
