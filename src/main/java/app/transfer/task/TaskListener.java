package app.transfer.task;

/**
 * Declares no members.
 */
public interface TaskListener {
}
