/*
 * Marker type carried by the progress bodies, which cast it to UploadProgressListener.
 */
package app.upload.progress2

interface ProgressListener
