/*
 * Separates media scans from document scans.
 */
package app.scan.model;

public enum MediaKind {
    MEDIA,
    DOCUMENT
}
