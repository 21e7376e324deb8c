/*
 * Declares an empty package-private final class with no members.
 */
package app.media.payloads;

final class EnumSwitchMaps {

}
