/*
 * Marker interface with no members, so implementing it adds no behaviour.
 */
package app.anim.marker;

public interface AnimationTarget { }
