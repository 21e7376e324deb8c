/*
 * Marker type for server scan schedulers, handed out by ServerScanFactory.
 */
package app.cloud.serverscan

interface ServerScanTrigger
