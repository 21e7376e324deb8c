/*
 * Whether data comes from the device or the server.
 */
package app.scan.model;

public enum StorageLocation {
    LOCAL,
    SERVER
}
