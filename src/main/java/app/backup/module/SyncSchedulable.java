/*
 * Declares an empty interface; SyncScheduler implements it and gains no members.
 */
package app.backup.module;

public interface SyncSchedulable {

}
