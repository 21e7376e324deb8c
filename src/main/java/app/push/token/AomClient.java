/*
 * Marker interface with no members, implemented by AomManager.
 */
package app.push.token;

public interface AomClient {
}
