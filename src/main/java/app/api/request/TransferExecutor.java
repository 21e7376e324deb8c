package app.api.request;

import app.net.task.TaskResult;

/**
 * Executes a file transfer and returns its result.
 */

public interface TransferExecutor {
    /**
     * FileTransferTask reports auth, network and server failures through the returned code.
     */
    TaskResult execute();
}
