package app.core.kit.cloud.api.service.hidden;

import app.api.request.OperationResult;
import app.files.results.HiddenDisk;
import app.net.task.ApiResult;

/**
 * Server calls of the hidden disk: whether one exists, creating it and entering it with the
 * password hash. Each result carries the server status (code 0 is success).
 */
public interface HiddenApi {

    StatusResult checkHiddenDisk();

    CreateResult createHiddenDisk(String passwordHash);

    EnterResult enterHiddenDisk(String passwordHash);

    /** Asks for the verification mail that lifts a password block. */
    OperationResult requestMailVerification();

    /** Whether the account has a hidden disk. */
    class StatusResult extends OperationResult {
        public final ApiResult status;
        public final boolean exists;

        public StatusResult(ApiResult status, boolean exists) {
            super(status);
            this.status = status;
            this.exists = exists;
        }
    }

    /** The new disk, or null when the call failed. */
    class CreateResult extends OperationResult {
        public final ApiResult status;
        public final HiddenDisk diskInfo;

        public CreateResult(ApiResult status, HiddenDisk diskInfo) {
            super(status);
            this.status = status;
            this.diskInfo = diskInfo;
        }

        public HiddenDisk getDiskInfo() {
            return diskInfo;
        }
    }

    /**
     * The opened disk on success; on a wrong password (51904) the attempts left, on a block
     * (51900) whether access is blocked.
     */
    class EnterResult extends OperationResult {
        public final ApiResult status;
        public final HiddenDisk diskInfo;
        public final int remainingCount;
        public final boolean accessBlocked;

        public EnterResult(ApiResult status, HiddenDisk diskInfo, int remainingCount, boolean accessBlocked) {
            super(status);
            this.status = status;
            this.diskInfo = diskInfo;
            this.remainingCount = remainingCount;
            this.accessBlocked = accessBlocked;
        }

        public HiddenDisk getDiskInfo() {
            return diskInfo;
        }
    }
}
