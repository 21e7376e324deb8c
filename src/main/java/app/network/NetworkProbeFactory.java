/*
 * Creates network probes, returning a new NetworkProbeImpl on each call.
 */
package app.network;

public class NetworkProbeFactory {

    public NetworkProbe createProbe() {
        return new NetworkProbeImpl();
    }
}
