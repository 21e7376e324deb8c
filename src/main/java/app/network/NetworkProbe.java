/*
 * Marker type for the network probe that the factory and provider hand out; it declares no
 * methods.
 */
package app.network;

public interface NetworkProbe {
}
