/*
 * Marker interface with no members, implemented by ShareFolderManager.
 */
package app.sharefolder;

public interface ShareFolder {
}
