/*
 * Immutable snapshot of the pet name, last backup time and two backup flags.
 */
package app.backup.phone

data class LastBackupData(
    val petName: String,
    val backupDate: Long,
    val autoBackupOn: Boolean,
    val autoSaving: Boolean
)
