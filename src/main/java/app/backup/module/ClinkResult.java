package app.backup.module;

import com.cysanix.clink.api.IClinkApiEvent;

import app.api.request.ErrorCodes;
import app.util2.FileUtils;

import java.io.File;

/**
 * The outcome of one finished clink export: whether its backup file could be taken over to the
 * target file, with the error code (clink result code + 200000) and message when it could not,
 * and the number of exported entries (timestamp, as BackupTask reads it).
 */
public class ClinkResult {

    public final int errorCode;
    public final String message;
    public final long timestamp;
    public final boolean copied;

    public ClinkResult(IClinkApiEvent event, File target) {
        boolean ok = false;
        int code = 0;
        String msg = null;
        long count = 0;
        if (event == null) {
            code = ErrorCodes.Codes.systemErrorCode;
        } else {
            count = event.getTotalCount();
            msg = event.getResultMessage();
            if (!event.isSuccess()) {
                code = 200000 + event.getResultCode();
            } else if (!FileUtils.copyFile(event.getBackupFilePath(), target.getAbsolutePath())) {
                code = ErrorCodes.Codes.initWriteFailedCode;
            } else {
                ok = true;
            }
        }
        this.copied = ok;
        this.errorCode = code;
        this.message = msg;
        this.timestamp = count;
    }

    /** Whether the export succeeded and its file now is at the target. */
    public boolean copy() {
        return copied;
    }
}
