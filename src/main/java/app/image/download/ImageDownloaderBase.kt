/*
 * Marker interface with no members, implemented by ImageDownloader.
 */
package app.image.download

interface ImageDownloaderBase
