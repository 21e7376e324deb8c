/*
 * Marker type for the main page view; it declares no methods.
 */
package app.upload.excluded.main;

public interface ExcludedMainView {
}
