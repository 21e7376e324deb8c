/*
 * An empty interface with no members, usable only as a type tag.
 */
package app.player.controls

public interface ControlsMarker
