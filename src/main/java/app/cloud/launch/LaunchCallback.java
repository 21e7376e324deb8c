/*
 * Marker interface with no members; CloudLaunchManager implements it.
 */
package app.cloud.launch;

public interface LaunchCallback {
}
