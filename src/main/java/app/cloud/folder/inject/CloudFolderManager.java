/*
 * Marker interface for the folder manager that CloudFolderModule builds; it declares no methods.
 */
package app.cloud.folder.inject;

public interface CloudFolderManager {
}
