/*
 * Declares no members; ClinkBackupApi implements it.
 */
package app.backup.module;

public interface ModuleObserver {
}
