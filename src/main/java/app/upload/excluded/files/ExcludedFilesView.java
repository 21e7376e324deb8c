/*
 * Marker type for the files page view; it declares no methods.
 */
package app.upload.excluded.files;

public interface ExcludedFilesView {
}
