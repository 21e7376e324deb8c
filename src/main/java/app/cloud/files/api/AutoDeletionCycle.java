/*
 * Enumerates auto-deletion choices, each carrying the day count sent to the server.
 */
package app.cloud.files.api;

public enum AutoDeletionCycle {
	AFTER_30_DAYS(30),
	AFTER_10_DAYS(10),
	NEVER(0),
	NONE(-1);

	AutoDeletionCycle(long days) { this.days = days; }
	public long days;
}
