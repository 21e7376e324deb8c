/*
 * Declares a marker interface with no members; SyncControllerFactory returns it.
 */
package app.provider

interface MediaSyncController
